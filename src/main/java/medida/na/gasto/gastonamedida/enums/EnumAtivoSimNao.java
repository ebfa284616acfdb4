package medida.na.gasto.gastonamedida.enums;

import java.io.Serializable;

/**
 * getCodigo is the text stored in the database: "S" for SIM and "N" for NAO.
 */
public enum EnumAtivoSimNao implements Serializable {
    SIM("S"),
    NAO("N");

    /**
     * Keep these letters as they are, since rows already stored hold them.
     */
    private String codigo;

    EnumAtivoSimNao(String codigo) {
        this.codigo = codigo;
    }

    public String getCodigo() {
        return codigo;
    }
}
