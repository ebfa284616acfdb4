/*
 * Three-constant enum whose toString returns each constant's own letter; the declaration order T,
 * N, S fixes their ordinal values.
 */
package medida.na.gasto.gastonamedida.enums;

import java.io.Serializable;

public enum ReceitaRecebida implements Serializable {

    T, N, S;

    @Override
    public String toString() {
        if(this.equals(ReceitaRecebida.S))
            return "S";
        else if (this.equals(ReceitaRecebida.N))
            return "N";
        else
            return "T";
    }
}
