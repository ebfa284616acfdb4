/*
 * Shows a Google sign-in fragment and reports back to the activity that started this one. It hands
 * the fragment a display message through a bundle and registers itself as the fragment's
 * AutenticaUser listener. When the fragment calls usuarioAutenticado, the activity sets its result
 * code and closes through back navigation.
 */
package medida.na.gasto.gastonamedida.activity.AutenticacaoLogin;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.fragment.AutenticarGoogleFirebaseFragment;
import medida.na.gasto.gastonamedida.interfaces.AutenticaUser;

public class AutenticacaoGoogleActivity extends AppCompatActivity implements AutenticaUser {

    /**
     * Result code returned to the caller. It has the value 1, which is the same as
     * Activity.RESULT_FIRST_USER.
     */
    public static final int USER_RESULT_ATENTICADO = 1;
    private AutenticarGoogleFirebaseFragment autenticarGoogleFirebaseFragment;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_autenticacao_google);

        configuraDadosAutenticar ();

    }

    private void configuraDadosAutenticar ()
    {
        FragmentManager fragmentManager = getSupportFragmentManager ();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction ();

        Bundle bundle = new Bundle ();
        // The fragment must read the message under the same "MENSAGEM_EXIBIR" key.
        bundle.putString ("MENSAGEM_EXIBIR", getResources ().getString (R.string.autenticar_conta_google));
        autenticarGoogleFirebaseFragment = AutenticarGoogleFirebaseFragment.newInstance (bundle);
        // The listener is set before the commit so the fragment can report sign-in back to
        // usuarioAutenticado.
        autenticarGoogleFirebaseFragment.setListener (this);
        fragmentTransaction.replace (R.id.idContainerAutentica, autenticarGoogleFirebaseFragment).commit ();
    }

    @Override
    public void usuarioAutenticado (boolean estaAutenticado)
    {
        // The result is set before onBackPressed finishes the activity, so the caller receives it.
        // The result is the same for either value of estaAutenticado.
        setResult (USER_RESULT_ATENTICADO);
        onBackPressed ();
    }
}
