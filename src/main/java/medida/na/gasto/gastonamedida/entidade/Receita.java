/*
 * A serializable record with a Long id, description, BigDecimal value, Calendar date,
 * ReceitaRecebida status and CategoriaReceita. Through the Item interface it is a non-section
 * entry that always reports itself as not visible. Its status picks a green or red colour
 * resource. It carries the same repetition fields as Gasto, which default to not repeated and
 * monthly.
 */
package medida.na.gasto.gastonamedida.entidade;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.enums.EnumSimNao;
import medida.na.gasto.gastonamedida.enums.EnumTipoReplicarRegistro;
import medida.na.gasto.gastonamedida.enums.ReceitaRecebida;
import medida.na.gasto.gastonamedida.interfaces.Item;

public class Receita implements Serializable, Item {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, so a record whose id was never set has a null id, whereas Gasto's primitive id
     * reads 0.
     */
    private Long id;
    private String descricao;
    private BigDecimal valor;
    /**
     * Has no default, unlike Gasto's date, and stays null until setData is called.
     */
    private Calendar data;
    private ReceitaRecebida receitRecebida;
    /**
     * Starts as an empty CategoriaReceita, so getCategoriaReceita on a fresh record returns an
     * object rather than null.
     */
    private CategoriaReceita categoriaReceita = new CategoriaReceita();
    private EnumSimNao registroFoiRepeido = EnumSimNao.NAO;
    private Long idOriginalRegestroRepetido;
    private Integer numeroReplicado;
    private Integer quantidadeReplicado;
    private EnumTipoReplicarRegistro tipoReplicarRegistro = EnumTipoReplicarRegistro.MENSALMENTE;

    /**
     * Returns the boxed green_flat resource id when receitRecebida is ReceitaRecebida.S and
     * red_flat otherwise. receitRecebida has no default, so it must be set first or the equals
     * call throws NullPointerException.
     */
    public Integer getCorReceitRecebidaNaoRecebida() {
        if (this.receitRecebida.equals(ReceitaRecebida.S)) {
            return R.color.green_flat;

        } else {
            return R.color.red_flat;
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    /**
     * Returns the stored Calendar itself, so changing that object changes this record's date.
     */
    public Calendar getData() {
        return data;
    }

    public void setData(Calendar data) {
        this.data = data;
    }

    public ReceitaRecebida getReceitRecebida() {
        return receitRecebida;
    }

    public void setReceitRecebida(ReceitaRecebida receitRecebida) {
        this.receitRecebida = receitRecebida;
    }

    public CategoriaReceita getCategoriaReceita() {
        return categoriaReceita;
    }

    public void setCategoriaReceita(CategoriaReceita categoriaReceita) {
        this.categoriaReceita = categoriaReceita;
    }

    public EnumSimNao getRegistroFoiRepeido() {
        return registroFoiRepeido;
    }

    public void setRegistroFoiRepeido(EnumSimNao registroFoiRepeido) {
        this.registroFoiRepeido = registroFoiRepeido;
    }

    public Long getIdOriginalRegestroRepetido() {
        return idOriginalRegestroRepetido;
    }

    public void setIdOriginalRegestroRepetido(Long idOriginalRegestroRepetido) {
        this.idOriginalRegestroRepetido = idOriginalRegestroRepetido;
    }

    public Integer getNumeroReplicado() {
        return numeroReplicado;
    }

    public void setNumeroReplicado(Integer numeroReplicado) {
        this.numeroReplicado = numeroReplicado;
    }

    public Integer getQuantidadeReplicado() {
        return quantidadeReplicado;
    }

    public void setQuantidadeReplicado(Integer quantidadeReplicado) {
        this.quantidadeReplicado = quantidadeReplicado;
    }

    public EnumTipoReplicarRegistro getTipoReplicarRegistro() {
        return tipoReplicarRegistro;
    }

    public void setTipoReplicarRegistro(EnumTipoReplicarRegistro tipoReplicarRegistro) {
        this.tipoReplicarRegistro = tipoReplicarRegistro;
    }

    @Override
    public boolean isSection() {
        return false;
    }

    /**
     * Hard-coded to false with no setter, so visibility cannot be changed per record as it can for
     * Gasto.
     */
    @Override
    public boolean isVisible() {
        return false;
    }
}
