/*
 * A serializable record that ties an EnumTipoOperacao, a day number, an EnumSimNao active flag and
 * an EnumPeridiocidadeOperacao to either a Gasto or a Receita. Each of the three constructors
 * stamps dataCriacaoOp with the current time. The two full constructors differ only in which of
 * gasto and receita they fill, and they leave the other one null. The periodicity and
 * ultimoDiaOperacaoRegsitrada are set only through setters, so both start null.
 */
package medida.na.gasto.gastonamedida.entidade;

import java.io.Serializable;
import java.util.Calendar;

import medida.na.gasto.gastonamedida.enums.EnumPeridiocidadeOperacao;
import medida.na.gasto.gastonamedida.enums.EnumSimNao;
import medida.na.gasto.gastonamedida.enums.EnumTipoOperacao;

public class OperacaoAutomatica implements Serializable {
    private static final long serialVersionUID = 1L;
    private long id;
    private EnumTipoOperacao tipoOperacao;
    private Calendar dataCriacaoOp;
    /**
     * Boxed Integer, so it is null when the no-argument constructor is used and no value is set
     * afterwards.
     */
    private Integer diaResgistrarOpeacao;
    private EnumSimNao operacaoAtiva;
    private EnumPeridiocidadeOperacao peridiocidadeOperacao;
    private Gasto gasto;
    private Receita receita;
    /**
     * Kept as text rather than as a Calendar, and its format is whatever callers pass to the
     * setter.
     */
    private String ultimoDiaOperacaoRegsitrada;


    public String getUltimoDiaOperacaoRegsitrada() {
        return ultimoDiaOperacaoRegsitrada;
    }

    public void setUltimoDiaOperacaoRegsitrada(String ultimoDiaOperacaoRegsitrada) {
        this.ultimoDiaOperacaoRegsitrada = ultimoDiaOperacaoRegsitrada;
    }

    /**
     * Fills only dataCriacaoOp, leaving id at 0 and every other field null until set.
     */
    public OperacaoAutomatica() {
        this.dataCriacaoOp = Calendar.getInstance();
    }

    /**
     * Builds a Gasto-based operation in which receita and peridiocidadeOperacao stay null. The
     * creation date is the current time, not anything taken from the Gasto.
     */
    public OperacaoAutomatica(long id, EnumTipoOperacao tipoOperacao, Integer diaResgistrarOpeacao, EnumSimNao operacaoAtiva, Gasto gasto) {
        this.id = id;
        this.tipoOperacao = tipoOperacao;
        this.dataCriacaoOp = Calendar.getInstance();
        this.diaResgistrarOpeacao = diaResgistrarOpeacao;
        this.operacaoAtiva = operacaoAtiva;
        this.gasto = gasto;
    }

    /**
     * Works like the Gasto constructor but stores a Receita. Because the two overloads differ only
     * in their last parameter type, a bare null literal there is ambiguous and needs a cast to
     * pick one.
     */
    public OperacaoAutomatica(long id, EnumTipoOperacao tipoOperacao, Integer diaResgistrarOpeacao, EnumSimNao operacaoAtiva, Receita receita) {
        this.id = id;
        this.tipoOperacao = tipoOperacao;
        this.dataCriacaoOp = Calendar.getInstance();
        this.diaResgistrarOpeacao = diaResgistrarOpeacao;
        this.operacaoAtiva = operacaoAtiva;
        this.receita = receita;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public EnumTipoOperacao getTipoOperacao() {
        return tipoOperacao;
    }

    public void setTipoOperacao(EnumTipoOperacao tipoOperacao) {
        this.tipoOperacao = tipoOperacao;
    }

    public Calendar getDataCriacaoOp() {
        return dataCriacaoOp;
    }

    public void setDataCriacaoOp(Calendar dataCriacaoOp) {
        this.dataCriacaoOp = dataCriacaoOp;
    }

    public Integer getDiaResgistrarOpeacao() {
        return diaResgistrarOpeacao;
    }

    public void setDiaResgistrarOpeacao(Integer diaResgistrarOpeacao) {
        this.diaResgistrarOpeacao = diaResgistrarOpeacao;
    }

    public EnumSimNao getOperacaoAtiva() {
        return operacaoAtiva;
    }

    public void setOperacaoAtiva(EnumSimNao operacaoAtiva) {
        this.operacaoAtiva = operacaoAtiva;
    }

    public Gasto getGasto() {
        return gasto;
    }

    public void setGasto(Gasto gasto) {
        this.gasto = gasto;
    }

    public Receita getReceita() {
        return receita;
    }

    public void setReceita(Receita receita) {
        this.receita = receita;
    }

    public EnumPeridiocidadeOperacao getPeridiocidadeOperacao() {
        return peridiocidadeOperacao;
    }

    public void setPeridiocidadeOperacao(EnumPeridiocidadeOperacao peridiocidadeOperacao) {
        this.peridiocidadeOperacao = peridiocidadeOperacao;
    }
}
