/*
 * A serializable record with a description, BigDecimal value, Calendar date, CategoriaGasto,
 * GastoPago status and a numeric id. Through the Item interface it appears in lists as a
 * non-section entry whose visibility can be toggled. The GastoPago status picks a colour resource,
 * and UtilDatas turns the date into text. Further fields record whether this record was repeated
 * from another one, that record's id, its position and count among the copies, and the kind of
 * repetition; these default to not repeated and monthly.
 */
package medida.na.gasto.gastonamedida.entidade;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.enums.EnumSimNao;
import medida.na.gasto.gastonamedida.enums.EnumTipoReplicarRegistro;
import medida.na.gasto.gastonamedida.enums.GastoPago;
import medida.na.gasto.gastonamedida.interfaces.Item;
import medida.na.gasto.gastonamedida.util.UtilDatas;

/**
 * Entidade.
 */
public class Gasto implements Serializable, Item {


    private static final long serialVersionUID = 1L;

    private String descricao;
    private BigDecimal valor;
    /**
     * Starts at the moment of construction in the default time zone, so a new record has a date
     * until another one is set.
     */
    private Calendar dataGasto = Calendar.getInstance();
    /**
     * Starts as an empty CategoriaGasto rather than null, so getCategoria on a fresh record
     * returns an object.
     */
    private CategoriaGasto categoria = new CategoriaGasto();
    /**
     * Has no default and stays null until set, yet getCorPagoNaoPago calls equals on it.
     */
    private GastoPago gastoPago;
    private String repetirGastoTodoMes;
    /**
     * Primitive, so an id that was never set reads as 0.
     */
    private long id;
    private boolean visible = true;
    private EnumSimNao registroFoiRepeido = EnumSimNao.NAO;
    private Long idOriginalRegestroRepetido;
    private Integer numeroReplicado;
    private Integer quantidadeReplicado;
    private EnumTipoReplicarRegistro tipoReplicarRegistro = EnumTipoReplicarRegistro.MENSALMENTE;



    /**
     * Returns the green_flat colour resource id when gastoPago is GastoPago.S and red_flat for any
     * other value. gastoPago must be set first, because a null field makes the equals call throw
     * NullPointerException.
     */
    public int getCorPagoNaoPago() {
        if (this.gastoPago.equals(GastoPago.S)) {
            return R.color.green_flat;

        } else {
            return R.color.red_flat;
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Returns the stored Calendar itself, so changing that object changes this record's date.
     */
    public Calendar getDataGasto() {
        return dataGasto;
    }

    public void setDataGasto(Calendar dataGasto) {
        this.dataGasto = dataGasto;
    }

    public String getDataGastoString() {
        return UtilDatas.converteDataString(dataGasto);
    }

    public String getRepetirGastoTodoMes() {
        return repetirGastoTodoMes;
    }

    public void setRepetirGastoTodoMes(String repetirGastoTodoMes) {
        this.repetirGastoTodoMes = repetirGastoTodoMes;
    }

    public CategoriaGasto getCategoria() {
        return categoria;
    }

    public void setCategoria(CategoriaGasto categoria) {
        this.categoria = categoria;
    }

    public GastoPago getGastoPago() {
        return gastoPago;
    }

    public void setGastoPago(GastoPago gastoPago) {
        this.gastoPago = gastoPago;
    }

    /**
     * Always false, so lists treat each record as a normal row rather than as a section header.
     */
    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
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
}
