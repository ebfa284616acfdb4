/*
 * Enumerates two grouping choices, each pairing a display label, which toString returns, with an
 * integer code (0 or 1), which getValor returns.
 */
package medida.na.gasto.gastonamedida.enums;

import java.io.Serializable;

public enum EnumTipoAgrupamento implements Serializable {
    POR_CATEGORIA("Categoria", 0),
    POR_DATA("Data",1);

    private EnumTipoAgrupamento(String descricao, Integer valor){
        this.descricao = descricao;
        this.valor = valor;
    }

    public Integer valor;
    public String descricao;

    public Integer getValor() {
        return valor;
    }

    @Override
    public String toString() {
        return descricao;
    }
}
