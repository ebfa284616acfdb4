/*
 * Confirms the identity of the current Firebase user with an email and password so that the app
 * password can be removed. The button links an email credential to the account, or skips linking
 * if an email provider is already present, and then signs in with email and password. On success,
 * resetaSenha overwrites the stored password with an empty string for the idGoogle and email kept
 * in the "SenhaApp" preferences. It then turns password login off and shows a dialog that restarts
 * PrincipalActivity in a new task. A progress dialog covers the asynchronous calls, and error
 * messages are shown on the email field's layout.
 */
package medida.na.gasto.gastonamedida.activity.AutenticacaoLogin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.activity.PrincipalActivity;
import medida.na.gasto.gastonamedida.entidade.SenhaApp;
import medida.na.gasto.gastonamedida.persistencia.UsuarioDaoSQLite;
import medida.na.gasto.gastonamedida.persistencia.interfacedao.UsuarioDao;
import medida.na.gasto.gastonamedida.util.Util;

public class RecuperarSenhaActivity extends AppCompatActivity implements View.OnClickListener{

    private EditText email;
    private EditText senha;
    private TextInputLayout textInputEmail;
    private TextInputLayout textInputSenha;
    /**
     * Read once in onCreate. When there is no Firebase session it is null, and the button then
     * does nothing.
     */
    private FirebaseUser user;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        overridePendingTransition (R.anim.slide_open_out_right_activity, R.anim.slide_open_in_right_activity);
        setContentView (R.layout.activity_recuperar_senha);
        email = (EditText) findViewById (R.id.email);
        senha = (EditText) findViewById (R.id.senha);
        textInputEmail = (TextInputLayout) findViewById (R.id.textInputEmail);
        textInputSenha = (TextInputLayout) findViewById (R.id.textInputEmail);
        listeners();
        user = FirebaseAuth.getInstance ().getCurrentUser ();

        if (user != null)
        {
            // The email is pre-filled from the session so the user only has to type the password.
            email.setText (user.getEmail ());
            senha.requestFocus ();
        }

        findViewById (R.id.buttonAutenticar).setOnClickListener (this);
    }

    @Override
    public void onClick (View view)
    {
        if (view.getId () == R.id.buttonAutenticar)
        {
            reautenticarUsuario ();
        }
    }

    private void reautenticarUsuario ()
    {
        if (user != null)
        {
            showProgress (true);
            // Built before the provider check but used only on the linking path.
            AuthCredential authCredential = EmailAuthProvider.getCredential (email.getText ().toString ().trim (), senha.getText ().toString ().trim ());
            // An email already linked by an earlier recovery cannot be linked again: signing in with
            // it confirms the identity.
            for (UserInfo userInfo : user.getProviderData ()) {
                if (EmailAuthProvider.PROVIDER_ID.equals (userInfo.getProviderId ())) {
                    reautenticarGoogleEmailSenha ();
                    return;
                }
            }
            // Linking adds the email/password provider to the signed-in account. On failure the
            // message is shown and the progress dialog is dismissed.
            user.linkWithCredential (authCredential).addOnFailureListener (new OnFailureListener ()
            {
                @Override
                public void onFailure (@NonNull Exception e)
                {
                    textInputEmail.setError (e.getMessage ());
                    showProgress (false);
                }
            }).addOnCompleteListener (this, new OnCompleteListener<AuthResult> ()
            {
                @Override
                public void onComplete (@NonNull Task<AuthResult> task)
                {
                    if (task.isSuccessful ())
                    {
                        reautenticarGoogleEmailSenha ();

                        //Verificar quais os providers atuais
                        for (UserInfo userInfo : RecuperarSenhaActivity.this.user.getProviderData ()) {
                            Log.d ("USER_PROVIDER", userInfo.getProviderId ());
                        }
                    }
                }
            });

        }
    }

    private void reautenticarGoogleEmailSenha ()
    {
        // On failure the error is shown, and the completion listener dismisses the progress dialog
        // for both outcomes. Only a successful sign-in goes on to resetaSenha.
        FirebaseAuth.getInstance ().signInWithEmailAndPassword (email.getText ().toString ().trim (),
                senha.getText ().toString ().trim ()).addOnFailureListener (new OnFailureListener ()
        {
            @Override
            public void onFailure (@NonNull Exception e)
            {
                textInputEmail.setError (e.getMessage ());
            }
        }).addOnCompleteListener (this, new OnCompleteListener<AuthResult> ()
        {
            @Override
            public void onComplete (@NonNull Task<AuthResult> task)
            {
                showProgress (false);
                if (task.isSuccessful ())
                {
                    resetaSenha ();
                }
            }
        });
    }

    /**
     * Exceptions from the database update are shown on the email field. In that case the dialog is
     * not shown.
     */
    private void resetaSenha ()
    {
        try
        {
            desmarcarUsarSenha ();
            reiniciarApp ();
        }catch (Exception e)
        {
            textInputEmail.setError (e.getMessage ());
        }

    }

    private void reiniciarApp ()
    {
        // Because the dialog cannot be cancelled, the only way out is its positive button.
        AlertDialog dialog = new AlertDialog.Builder (this)
                .setIcon (android.R.drawable.ic_dialog_alert)
                .setMessage ("Sua autenticidade foi confirmada com sucesso, sua senha antiga foi removida, agora você pode entrar novamente no Gasto Na Medida sem a necessidade de senha e se quiser pode cadastrar outra.")
                .setCancelable (false)
                .setPositiveButton (getResources ().getString (R.string.ok_entendi), new DialogInterface.OnClickListener ()
                {
                    public void onClick (DialogInterface dialog, int id)
                    {
                        Intent intent = new Intent(RecuperarSenhaActivity.this, PrincipalActivity.class);
                        // CLEAR_TASK together with NEW_TASK removes the existing activities, so
                        // PrincipalActivity starts as the only activity in a fresh task.
                        intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        RecuperarSenhaActivity.this.startActivity (intent);
                    }
                })
                .create ();

        dialog.show();
    }

    /**
     * Builds a SenhaApp with an empty password, using the idGoogle and email read from the
     * "SenhaApp" preferences, with "" when they are absent. It writes this through alterarSenha
     * and only then turns password login off, so a throw from the DAO leaves the login flag
     * unchanged.
     */
    public void desmarcarUsarSenha () throws Exception
    {
        UsuarioDao usuarioDao = new UsuarioDaoSQLite (this);
        SenhaApp senhaApp = new SenhaApp ();
        senhaApp.setSenha ("");
        SharedPreferences sharedPreferences = getSharedPreferences ("SenhaApp", Context.MODE_PRIVATE);
        senhaApp.setIdGoogle (sharedPreferences.getString ("idGoogle", ""));
        senhaApp.setEmail (sharedPreferences.getString ("email", ""));

        usuarioDao.alterarSenha (senhaApp, this);
        Util.gravarUsarLogin (false, this);
    }

    /**
     * Passing true opens an indeterminate dialog that the user cannot cancel. Passing false
     * dismisses it and clears the reference, so a second false call does nothing.
     */
    public void showProgress(boolean show)
    {
        if (show)
        {
            progressDialog = ProgressDialog.show(this, getResources ().getString (R.string.aguarde), getResources ().getString (R.string.validando_usuario), true, false);
        }
        else
        {
            if (progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }

        }
    }

    /**
     * Each watcher clears an error on its TextInputLayout whenever the text changes.
     */
    public void listeners ()
    {
        email.addTextChangedListener (new TextWatcher ()
        {
            @Override
            public void beforeTextChanged (CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged (CharSequence charSequence, int i, int i1, int i2)
            {
                textInputEmail.setError (null);
            }

            @Override
            public void afterTextChanged (Editable editable)
            {

            }
        });

        senha.addTextChangedListener (new TextWatcher ()
        {
            @Override
            public void beforeTextChanged (CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged (CharSequence charSequence, int i, int i1, int i2)
            {
                textInputSenha.setError (null);
            }

            @Override
            public void afterTextChanged (Editable editable)
            {

            }
        });
    }
}
