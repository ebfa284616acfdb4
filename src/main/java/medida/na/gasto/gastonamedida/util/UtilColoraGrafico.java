/*
 * Declares a utility class with no fields or methods.
 */
package medida.na.gasto.gastonamedida.util;

public class UtilColoraGrafico {
}
