/*
 * Drives the app password feature from start to finish under Robolectric. It opens the main screen
 * with the system date set, walks to the settings password row, and registers a password after a
 * Google sign-in. It then checks that the next start asks for it, turns it off, and twice
 * registers and recovers it through the forgot-password screens. Every helper runs on the paused
 * main looper, so each click is followed by esperar to let posted work finish before the next
 * read. Screens started by a click are taken from the shadow's next started intent and built by
 * hand, so each check on a screen must come after the call that starts it.
 */
package medida.na.gasto.gastonamedida.activity.AutenticacaoLogin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.SignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Scope;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.activity.LoginActivity;
import medida.na.gasto.gastonamedida.activity.PrincipalActivity;
import medida.na.gasto.gastonamedida.persistencia.UsuarioDaoSQLite;
import medida.na.gasto.gastonamedida.util.Util;
import medida.na.gasto.gastonamedida.util.UtilDatas;

/**
 * The app password: registered from the settings with a Google account, asked at the next start,
 * turned off, and recovered through Google sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SenhaAppTest {

    /**
     * Advances the paused main looper by 200 ms so that tasks posted by a click, including short
     * delays, run before the caller reads the result.
     */
    private static void esperar() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Sets the app's system date to now before building, then runs PrincipalActivity with a MAIN
     * launcher intent through its full lifecycle. Each call builds a fresh instance, which is how
     * the test simulates the next start of the app.
     */
    private static PrincipalActivity abrirApp() {
        UtilDatas.setDataSistemaRoot(Calendar.getInstance());
        Intent launcher = new Intent(Intent.ACTION_MAIN).setClassName("medida.na.gasto.gastonamedida", PrincipalActivity.class.getName());
        return Robolectric.buildActivity(PrincipalActivity.class, launcher).setup().get();
    }

    /** Settings, then the password row; returns the screen the row started, if any. */
    private static Intent tocarSenha(PrincipalActivity principal) {
        // The password row exists only once settings are open in this instance, so the check lets
        // the helper run twice on the same activity without opening the menu again.
        if (principal.findViewById(R.id.linearAtivarSenha) == null) {
            shadowOf(principal).clickMenuItem(R.id.menu_configuracoes);
            esperar();
        }
        principal.findViewById(R.id.linearAtivarSenha).performClick();
        esperar();
        // Null when the click starts no screen; the test reads this as the password having been
        // turned off.
        return shadowOf(principal).getNextStartedActivity();
    }

    private static void digitar(Activity tela, int id, String texto) {
        ((EditText) tela.findViewById(id)).setText(texto);
    }

    private static CharSequence erro(Activity tela, int id) {
        return ((TextInputLayout) tela.findViewById(id)).getError();
    }

    /**
     * Fills both fields before the click, so each call replaces whatever the previous attempt left
     * in them.
     */
    private static void cadastrar(CadastroSenhaActivity tela, String senha, String confirmacao) {
        digitar(tela, R.id.editSenhaInicial, senha);
        digitar(tela, R.id.editSenhaConfirmar, confirmacao);
        tela.findViewById(R.id.buttonConfirmarCadastroSenha).performClick();
    }

    /**
     * Google sign-in on the served client: the fragment's button opens the client's
     * SignInHubActivity, which asks Google Play services; the host has none, so the test gives
     * the answer Play services gives (the account), and the client stores it and returns it.
     */
    private static void entrarComGoogle(Activity tela) throws Exception {
        tela.findViewById(R.id.sign_in_button).performClick();
        // Kept so that the hub's final answer can be routed back to this same request.
        Intent pedido = shadowOf(tela).getNextStartedActivity();
        ActivityController<SignInHubActivity> hub = Robolectric.buildActivity(SignInHubActivity.class, pedido).setup();
        // The hub's own request to Play services, answered below with receiveResult.
        Intent playServices = shadowOf(hub.get()).getNextStartedActivity();
        // The token is three dot-separated parts, with the middle one base64url-encoded without
        // padding or line wraps, and it carries the same id and e-mail passed to the account.
        String token = "e30." + Base64.encodeToString("{\"sub\":\"1077\",\"email\":\"ana@exemplo.com\"}".getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".assinatura";
        // an account without a profile photo
        GoogleSignInAccount conta = GoogleSignInAccount.zaa("1077", token, "ana@exemplo.com", "Ana Souza", "Ana", "Souza",
                null, System.currentTimeMillis() / 1000 + 3600, "ana", new HashSet<Scope>());
        // The constructor is not public, so reflection opens it to wrap the account under the
        // "signInAccount" extra.
        Constructor<SignInAccount> c = SignInAccount.class.getDeclaredConstructor(String.class, GoogleSignInAccount.class, String.class);
        c.setAccessible(true);
        shadowOf(hub.get()).receiveResult(playServices, Activity.RESULT_OK, new Intent().putExtra("signInAccount", c.newInstance("ana@exemplo.com", conta, "1077")));
        // Polls up to 100 times, sleeping 20 ms and idling the looper on each pass, and stops as
        // soon as the hub is finishing.
        for (int i = 0; i < 100 && !hub.get().isFinishing(); i++) {
            Thread.sleep(20);
            esperar();
        }
        // Hands the hub's result code and intent to the calling screen, as the system would when
        // the hub returns.
        shadowOf(tela).receiveResult(pedido, shadowOf(hub.get()).getResultCode(), shadowOf(hub.get()).getResultIntent());
        hub.destroy();
        esperar();
    }

    private static LoginActivity abrirLogin() {
        // A fresh start with a password set must open LoginActivity first; the assertion fails
        // otherwise, and the login screen is then built from that same intent.
        Intent pedido = shadowOf(abrirApp()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), pedido.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, pedido).setup().get();
    }

    @Test
    public void senhaCadastradaPedidaDesligadaERecuperada() throws Exception {
        PrincipalActivity principal = abrirApp();
        Intent pedido = tocarSenha(principal);
        CadastroSenhaActivity cadastro = Robolectric.buildActivity(CadastroSenhaActivity.class, pedido).setup().get();
        // Confirming before signing in only shows the authentication toast.
        cadastro.findViewById(R.id.buttonConfirmarCadastroSenha).performClick();
        assertEquals(cadastro.getString(R.string.necessario_autententicar), ShadowToast.getTextOfLatestToast());

        entrarComGoogle(cadastro);
        assertEquals("ana@exemplo.com", ((TextView) cadastro.findViewById(R.id.textEmailAutenticado)).getText().toString());
        // "ab" is rejected as too weak, and "abc" with "abd" is rejected as different; both errors
        // land on the first field's layout.
        cadastrar(cadastro, "ab", "ab");
        assertEquals(cadastro.getString(R.string.senha_muito_fraca), erro(cadastro, R.id.inputTextSenhaInicial));
        cadastrar(cadastro, "abc", "abd");
        assertEquals(cadastro.getString(R.string.as_senhas_diferentes), erro(cadastro, R.id.inputTextSenhaInicial));
        cadastrar(cadastro, "abc", "abc");
        assertEquals(cadastro.getString(R.string.senha_cadastrada), ShadowToast.getTextOfLatestToast());
        // The register screen returns canceled with no data, yet the switch still reads as on.
        shadowOf(principal).receiveResult(pedido, Activity.RESULT_CANCELED, null);
        assertTrue(((SwitchCompat) principal.findViewById(R.id.switchSenha)).isChecked());

        // the next start asks for it
        LoginActivity login = abrirLogin();
        // A wrong password shows an error and keeps the screen open, while the right one finishes
        // it.
        digitar(login, R.id.editSenhaLogin, "abd");
        login.findViewById(R.id.buttonEntrar).performClick();
        assertEquals(login.getString(R.string.senha_incorreta), erro(login, R.id.inputSenhaLogin));
        assertFalse(login.isFinishing());
        digitar(login, R.id.editSenhaLogin, "abc");
        login.findViewById(R.id.buttonEntrar).performClick();
        assertTrue(login.isFinishing());

        // turned off, the app opens without it
        assertNull(tocarSenha(principal));
        assertFalse(Util.verificarUsarLogin(principal));
        assertNull(shadowOf(abrirApp()).getNextStartedActivity());

        // registered again with the account the client stored, then forgotten and recovered; the
        // second recovery finds the e-mail already linked to the account
        for (int vez = 0; vez < 2; vez++) {
            pedido = tocarSenha(abrirApp());
            cadastrar(Robolectric.buildActivity(CadastroSenhaActivity.class, pedido).setup().get(), "def", "def");
            login = abrirLogin();
            // The forgot-password tap opens the Google screen, which finishes once signed in. Only
            // its result code is forwarded, after which the login screen starts the recovery
            // screen.
            login.findViewById(R.id.buttonEsqueciSenha).performClick();
            pedido = shadowOf(login).getNextStartedActivity();
            AutenticacaoGoogleActivity google = Robolectric.buildActivity(AutenticacaoGoogleActivity.class, pedido).setup().get();
            entrarComGoogle(google);
            assertTrue(google.isFinishing());
            shadowOf(login).receiveResult(pedido, shadowOf(google).getResultCode(), null);

            RecuperarSenhaActivity recuperar = Robolectric.buildActivity(RecuperarSenhaActivity.class,
                    shadowOf(login).getNextStartedActivity()).setup().get();
            assertEquals("ana@exemplo.com", ((EditText) recuperar.findViewById(R.id.email)).getText().toString());
            // The first tap has no new password and leaves an error on the e-mail field. The
            // second tap, with the password filled, opens a confirmation dialog.
            recuperar.findViewById(R.id.buttonAutenticar).performClick();
            esperar();
            assertNotNull(erro(recuperar, R.id.textInputEmail));
            digitar(recuperar, R.id.senha, "nova123");
            recuperar.findViewById(R.id.buttonAutenticar).performClick();
            esperar();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            esperar();
            Intent reinicio = shadowOf(recuperar).getNextStartedActivity();
            assertEquals(PrincipalActivity.class.getName(), reinicio.getComponent().getClassName());
            assertTrue((reinicio.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
            // After the restart, use of the password is off and the DAO accepts an empty login.
            assertFalse(Util.verificarUsarLogin(recuperar));
            assertTrue(new UsuarioDaoSQLite(recuperar).validarLogin("", recuperar));
        }
    }
}
