package medida.na.gasto.gastonamedida.entidade;

import java.math.BigDecimal;

/**
 * The balance carried into mesAtual of ano from mesAnterior.
 */
public class SaldoDaViradaMes {

    private Integer id;
    private Integer ano;
    private Integer mesAtual;
    private Integer mesAnterior;
    private BigDecimal valorSaldo;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getAno() {
        return ano;
    }

    public void setAno(Integer ano) {
        this.ano = ano;
    }

    public Integer getMesAtual() {
        return mesAtual;
    }

    public void setMesAtual(Integer mesAtual) {
        this.mesAtual = mesAtual;
    }

    public Integer getMesAnterior() {
        return mesAnterior;
    }

    public void setMesAnterior(Integer mesAnterior) {
        this.mesAnterior = mesAnterior;
    }

    public BigDecimal getValorSaldo() {
        return valorSaldo;
    }

    public void setValorSaldo(BigDecimal valorSaldo) {
        this.valorSaldo = valorSaldo;
    }
}
