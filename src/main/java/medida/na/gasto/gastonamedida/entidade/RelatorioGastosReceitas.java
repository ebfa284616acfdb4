/*
 * Holds a Calendar date together with two BigDecimal amounts, valorGastos and valorReceitas, with
 * no defaults or derived values. Every field is null until set, and the class is not Serializable.
 */
package medida.na.gasto.gastonamedida.entidade;

import java.math.BigDecimal;
import java.util.Calendar;

public class RelatorioGastosReceitas {


    private Calendar dataOperacao;
    private BigDecimal valorGastos;
    private BigDecimal valorReceitas;

    public Calendar getDataOperacao() {
        return dataOperacao;
    }

    public void setDataOperacao(Calendar dataOperacao) {
        this.dataOperacao = dataOperacao;
    }

    public BigDecimal getValorReceitas() {
        return valorReceitas;
    }

    public void setValorReceitas(BigDecimal valorReceitas) {
        this.valorReceitas = valorReceitas;
    }

    public BigDecimal getValorGastos() {
        return valorGastos;
    }

    public void setValorGastos(BigDecimal valorGastos) {
        this.valorGastos = valorGastos;
    }
}
