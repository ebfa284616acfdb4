package medida.na.gasto.gastonamedida.entidade;

import java.math.BigDecimal;

/**
 * Total of one category in a month, for the charts.
 */
public class GastoPorCategoria {

    private long id;
    private String descricao;
    private BigDecimal valorTotal;

    public GastoPorCategoria(long id, String descricao, BigDecimal valorTotal) {
        this.id = id;
        this.descricao = descricao;
        this.valorTotal = valorTotal;
    }

    public String getDescricao() {
        return descricao;
    }

    public BigDecimal getValorTotal() {
        return valorTotal;
    }
}
