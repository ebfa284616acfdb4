/*
 * Callback that receives whether a user is authenticated as a boolean.
 */
package medida.na.gasto.gastonamedida.interfaces;

public interface AutenticaUser {
    void usuarioAutenticado(boolean logado);


}
