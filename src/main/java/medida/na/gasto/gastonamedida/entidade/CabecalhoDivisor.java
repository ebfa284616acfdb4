/*
 * A list entry holding a text description and a BigDecimal valorCategoria. Through the Item
 * interface it always reports itself as a section and never as visible.
 */
package medida.na.gasto.gastonamedida.entidade;

import java.io.Serializable;
import java.math.BigDecimal;

import medida.na.gasto.gastonamedida.interfaces.Item;

public class CabecalhoDivisor implements Item, Serializable {


    private String descricao;
    private BigDecimal valorCategoria;

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public BigDecimal getValorCategoria() {
        return valorCategoria;
    }

    public void setValorCategoria(BigDecimal valorCategoria) {
        this.valorCategoria = valorCategoria;
    }

    /**
     * Always true, so code that checks isSection treats this entry as a section row, whereas Gasto
     * and Receita both return false.
     */
    @Override
    public boolean isSection() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return false;
    }
}
