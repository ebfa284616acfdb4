/*
 * Mutable bean holding three strings, senha, email and idGoogle, each null until its setter runs;
 * nothing is checked or converted on get or set.
 */
package medida.na.gasto.gastonamedida.entidade;

/**
 * The app password with the Google account it belongs to.
 */
public class SenhaApp {

    private String senha;
    private String email;
    private String idGoogle;

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIdGoogle() {
        return idGoogle;
    }

    public void setIdGoogle(String idGoogle) {
        this.idGoogle = idGoogle;
    }
}
