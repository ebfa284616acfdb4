/*
 * Checked exception that carries only a message, passed unchanged to Exception.
 */
package medida.na.gasto.gastonamedida.exceptions;

public class ErroaAoGravarDados extends Exception {

    public ErroaAoGravarDados(String s) {
        super(s);
    }
}
