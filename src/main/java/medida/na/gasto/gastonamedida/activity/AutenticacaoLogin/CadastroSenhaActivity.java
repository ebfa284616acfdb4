/*
 * Lets a user who has signed in with Google, through an embedded fragment, register a password for
 * the app. The confirm button runs validarCadastroLoginUsuario. That method first calls
 * verificaUsuarioAutenticado, which builds usuario from the fragment's GoogleSignInAccount. It
 * then checks that both fields are at least three characters after trimming and that they match.
 * Finally it stores the trimmed password on usuario and calls incluirUsuarioSenha, which saves it
 * through UsuarioDaoSQLite and turns password login on. Because usuario is only ever assigned in
 * verificaUsuarioAutenticado, that method must run before incluirUsuarioSenha.
 */
package medida.na.gasto.gastonamedida.activity.AutenticacaoLogin;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.textfield.TextInputLayout;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.entidade.SenhaApp;
import medida.na.gasto.gastonamedida.entidade.Usuario;
import medida.na.gasto.gastonamedida.fragment.AutenticarGoogleFirebaseFragment;
import medida.na.gasto.gastonamedida.interfaces.AutenticaUser;
import medida.na.gasto.gastonamedida.persistencia.UsuarioDaoSQLite;
import medida.na.gasto.gastonamedida.persistencia.interfacedao.UsuarioDao;
import medida.na.gasto.gastonamedida.util.Util;
import medida.na.gasto.gastonamedida.util.UtilMessage;

public class CadastroSenhaActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener, AutenticaUser {

    /**
     * Rebuilt from the Google account each time the confirm button is pressed. It stays null until
     * the fragment reports a signed-in user with a non-null account.
     */
    private Usuario usuario;
    private AppCompatEditText editSenhaInicial;
    private TextInputLayout inputTextSenhaInicial;
    private AppCompatEditText editSenhaConfirmar;
    private TextInputLayout inputTextSenhaConfirmar;
    private AutenticarGoogleFirebaseFragment autenticarGoogleFirebaseFragment;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        overridePendingTransition (R.anim.slide_open_out_right_activity, R.anim.slide_open_in_right_activity);
        setContentView (R.layout.activity_autenticar_user_google);
        findViewById (R.id.buttonConfirmarCadastroSenha).setOnClickListener (this);
        iniciaToolbar ();

        editSenhaInicial = (AppCompatEditText) findViewById (R.id.editSenhaInicial);
        inputTextSenhaInicial = (TextInputLayout) findViewById (R.id.inputTextSenhaInicial);
        editSenhaConfirmar = (AppCompatEditText) findViewById (R.id.editSenhaConfirmar);
        inputTextSenhaConfirmar = (TextInputLayout) findViewById (R.id.inputTextSenhaConfirmar);

        listeners ();
        FragmentManager fragmentManager = getSupportFragmentManager ();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction ();
        // The fragment is created without a bundle or a listener. This activity reads the sign-in
        // state by polling isUserIsAutenticado when the confirm button is pressed, and its own
        // usuarioAutenticado is not used for this.
        autenticarGoogleFirebaseFragment = new AutenticarGoogleFirebaseFragment ();
        fragmentTransaction.replace (R.id.idContainerAutentica, autenticarGoogleFirebaseFragment).commit ();
    }

    private void iniciaToolbar ()
    {
        Toolbar toolbar = (Toolbar) findViewById (R.id.tb_main);
        setSupportActionBar (toolbar);
        // The home button shows a close icon. Pressing it reaches onOptionsItemSelected, which
        // calls onBackPressed.
        getSupportActionBar ().setDisplayHomeAsUpEnabled (true);
        getSupportActionBar ().setHomeAsUpIndicator (R.drawable.ic_close_white_24dp);
        getSupportActionBar ().setHomeButtonEnabled (false);
    }

    @Override
    public void onClick (View view)
    {
        if (view.getId () == R.id.buttonConfirmarCadastroSenha)
        {
            validarCadastroLoginUsuario ();
        }
    }

    /**
     * Returns the fragment's sign-in flag. When the flag is set and an account is available, it
     * first rebuilds usuario from the account's id, server auth code, email, display name and
     * given name, with an empty string in the second slot.
     */
    public boolean verificaUsuarioAutenticado ()
    {
        if (autenticarGoogleFirebaseFragment.isUserIsAutenticado ())
        {
            GoogleSignInAccount googleSignInAccount = autenticarGoogleFirebaseFragment.getUsuarioAutenticado ();
            if (googleSignInAccount != null)
            {
                // Accounts without a profile photo have no photo URL
                usuario = new Usuario (googleSignInAccount.getId (), "", googleSignInAccount.getServerAuthCode (), googleSignInAccount.getEmail (), googleSignInAccount.getDisplayName (),
                        googleSignInAccount.getGivenName (), googleSignInAccount.getPhotoUrl () != null ? googleSignInAccount.getPhotoUrl ().toString () : "");
            }
        }
        // The flag is read a second time here. If it is true but the account is null, usuario
        // keeps its previous value, which is null on first use.
        return autenticarGoogleFirebaseFragment.isUserIsAutenticado ();
    }

    /**
     * Saves the password together with the email and Google id taken from usuario, then turns the
     * password login on. On failure the exception message is shown in a toast and login is not turned on.
     */
    public void incluirUsuarioSenha ()
    {
        UsuarioDao usuarioDao = new UsuarioDaoSQLite (this);
        try {
            SenhaApp senhaApp = new SenhaApp ();
            senhaApp.setSenha (usuario.getSenha ());
            senhaApp.setEmail (usuario.getEmail ());
            senhaApp.setIdGoogle (usuario.getIdGoogle ());
            usuarioDao.incluirSenha (senhaApp, this);
            // Password login is enabled only after incluirSenha returns. If the DAO throws, the
            // flag is left unchanged.
            Util.gravarUsarLogin (true, this);

            UtilMessage.toastLong (this, getResources ().getString (R.string.senha_cadastrada));
            // The fields are cleared only on success, so after an error the typed passwords remain
            // for another attempt.
            limparCampos ();
        }catch (Exception e) {
            UtilMessage.toastLong (this, getResources ().getString (R.string.erro) + " " + e.getMessage ());
        }
    }
    @Override
    protected void onDestroy ()
    {
        super.onDestroy ();
    }

    public void limparCampos ()
    {
        editSenhaInicial.setText ("");
        editSenhaConfirmar.setText ("");
    }

    /**
     * Runs three checks in order and stops at the first one that fails, setting an error and
     * moving focus. The first field is checked for length, then the confirmation for length, then
     * the two are compared.
     */
    public void validarCadastroLoginUsuario ()
    {
        if (verificaUsuarioAutenticado ())
        {
            if (!validarTamanhoSenha (editSenhaInicial.getText ().toString ()))
            {
                inputTextSenhaInicial.setError (getString (R.string.senha_muito_fraca));
                editSenhaInicial.requestFocus ();
                return;
            }
            if (!validarTamanhoSenha (editSenhaConfirmar.getText ().toString ()))
            {
                inputTextSenhaConfirmar.setError (getString (R.string.senha_faca));
                editSenhaConfirmar.requestFocus ();
                return;
            }
            if (!validarSenhas (editSenhaInicial.getText ().toString (), editSenhaConfirmar.getText ().toString ()))
            {
                // The mismatch error appears on the first field, while focus moves to the
                // confirmation field.
                inputTextSenhaInicial.setError (getString (R.string.as_senhas_diferentes));
                editSenhaConfirmar.requestFocus ();
                return;
            }
            // Trimmed the same way as in both checks, so "  abc " is stored as "abc".
            usuario.setSenha (editSenhaInicial.getText ().toString ().trim ());
            incluirUsuarioSenha ();
        }
        else
        {
            UtilMessage.toastLong (this, getResources ().getString (R.string.necessario_autententicar));
        }
    }

    /**
     * Both values are trimmed before comparing, so " abc" and "abc " count as equal.
     */
    public boolean validarSenhas (String senha, String confirmacao)
    {
        if (senha.trim ().equals (confirmacao.trim ()))
        {
            return true;
        }
        return false;
    }

    /**
     * Length is counted after trimming: "ab " gives 2 and fails, while " abc" gives 3 and passes.
     */
    public boolean validarTamanhoSenha (String entrada)
    {
        if (entrada.trim ().length () >= 3)
        {
            return true;
        }
        return false;
    }

    /**
     * Each watcher clears its own layout's error on any edit, so a validation message disappears
     * as soon as the user starts typing again.
     */
    public void listeners ()
    {
        editSenhaInicial.addTextChangedListener (new TextWatcher ()
        {
            @Override
            public void beforeTextChanged (CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged (CharSequence charSequence, int i, int i1, int i2)
            {
                inputTextSenhaInicial.setError (null);
            }

            @Override
            public void afterTextChanged (Editable editable)
            {

            }
        });

        editSenhaConfirmar.addTextChangedListener (new TextWatcher ()
        {
            @Override
            public void beforeTextChanged (CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged (CharSequence charSequence, int i, int i1, int i2)
            {
                inputTextSenhaConfirmar.setError (null);
            }

            @Override
            public void afterTextChanged (Editable editable)
            {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        int item_id = item.getItemId ();
        // This item is consumed and nothing else happens.
        if (item_id == R.id.id_nao_usar_senha)
        {
            return true;
        }
        if (item_id == android.R.id.home)
        {
            onBackPressed ();
        }
        return super.onOptionsItemSelected (item);
    }

    @Override
    public void onConnectionFailed (@NonNull ConnectionResult connectionResult)
    {

    }

    /**
     * Returns true without inflating any menu resource, so no items are added here.
     */
    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        return true;
    }

    /**
     * Left empty. In this activity the sign-in state is read through verificaUsuarioAutenticado
     * instead.
     */
    @Override
    public void usuarioAutenticado (boolean estaAutenticado)
    {

    }
}
