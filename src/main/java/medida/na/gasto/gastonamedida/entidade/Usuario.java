/*
 * Holds a user's profile as seven strings fixed at construction, plus a senha and two flags that
 * can still change. The constructor fields have getters only, so they stay as given for the
 * object's life. senha starts null and both autenticado flags start false, because the constructor
 * never sets them. The two flags are independent: setting one leaves the other and the profile
 * untouched.
 */
package medida.na.gasto.gastonamedida.entidade;

/**
 * The user signed in with Google.
 */
public class Usuario {

    private String idGoogle;
    private String id;
    private String idToken;
    private String email;
    private String displayName;
    private String givenName;
    private String urlImagem;
    /**
     * Mutable through setSenha, so unlike the profile strings it can be filled in after the object
     * is built.
     */
    private String senha;
    private boolean autenticadoGoogle;
    private boolean autenticadoFirebase;

    /**
     * Arguments are stored as given, with no null or format check; idGoogle and id are both
     * strings, so swapping them still compiles.
     */
    public Usuario(String idGoogle, String id, String idToken, String email, String displayName,
                   String givenName, String urlImagem) {
        this.idGoogle = idGoogle;
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
        this.givenName = givenName;
        this.urlImagem = urlImagem;
    }

    public String getIdGoogle() {
        return idGoogle;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getUrlImagem() {
        return urlImagem;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public boolean isAutenticadoGoogle() {
        return autenticadoGoogle;
    }

    public void setAutenticadoGoogle(boolean autenticadoGoogle) {
        this.autenticadoGoogle = autenticadoGoogle;
    }

    public boolean isAutenticadoFirebase() {
        return autenticadoFirebase;
    }

    public void setAutenticadoFirebase(boolean autenticadoFirebase) {
        this.autenticadoFirebase = autenticadoFirebase;
    }
}
