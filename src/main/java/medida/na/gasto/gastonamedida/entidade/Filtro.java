/*
 * An empty serializable type with no state or behaviour of its own.
 */
package medida.na.gasto.gastonamedida.entidade;

import java.io.Serializable;

public class Filtro implements Serializable {
}
