package medida.na.gasto.gastonamedida.enums;

import java.io.Serializable;

/**
 * getCodigo is stored in tipoReplicarRegistro and is also the position in R.array.tipoReplicarDados:
 * 0 monthly, 1 fortnightly, 2 weekly.
 */
public enum EnumTipoReplicarRegistro implements Serializable {
    /**
     * Codes double as array indexes, so keep them 0-based, contiguous and in the array's order.
     */
    MENSALMENTE(0),
    QUINZENALMENTE(1),
    SEMANALMENTE(2);

    private Integer codigo;

    EnumTipoReplicarRegistro(Integer codigo) {
        this.codigo = codigo;
    }

    public Integer getCodigo() {
        return codigo;
    }
}
