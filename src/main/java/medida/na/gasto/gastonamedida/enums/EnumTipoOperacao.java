package medida.na.gasto.gastonamedida.enums;

import java.io.Serializable;

/**
 * getValor is the key of the table ordenacaoListas: "G" for GASTO and "R" for RECEITA.
 */
public enum EnumTipoOperacao implements Serializable {
    GASTO("G"),
    RECEITA("R");

    /**
     * Changing a letter orphans the rows already keyed by the old one.
     */
    private String valor;

    EnumTipoOperacao(String valor) {
        this.valor = valor;
    }

    public String getValor() {
        return valor;
    }
}
