/*
 * Three-constant enum whose toString returns each constant's own letter, the same text that name()
 * gives.
 */
package medida.na.gasto.gastonamedida.enums;

import java.io.Serializable;

public enum GastoPago implements Serializable {
    N, S, T;
    @Override
    public String toString() {
        if(this.equals(GastoPago.S))
            return "S";
        else if(this.equals(GastoPago.N))
            return "N";
        else
            return "T";
    }
}
