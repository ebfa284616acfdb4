/*
 * Groups two public string constants used as Firebase table name keys.
 */
package medida.na.gasto.gastonamedida.extras;

public class ConstantesTabelasFirebase {

    public static final String USUARIOS = "usuarios";
    public static final String SENHA_USUARIOS = "senhaUsuario";
}
