/*
 * Thin wrappers that build and show a toast, snackbar or alert dialog in one call. Toasts come in
 * long and short durations. The snackbar is returned after show so a caller can dismiss it or add
 * an action. The dialog has a title, a message and a single OK button whose null listener only
 * closes it.
 */
package medida.na.gasto.gastonamedida.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import medida.na.gasto.gastonamedida.R;

/**
 * Toasts, snackbars and dialogs shown to the user.
 */
public class UtilMessage {

    public static void toastLong(Context context, String mensagem) {
        Toast.makeText(context, mensagem, Toast.LENGTH_LONG).show();
    }

    public static void toastNormal(Context context, String mensagem) {
        Toast.makeText(context, mensagem, Toast.LENGTH_SHORT).show();
    }

    public static Snackbar showSnackBarSimplesLong(View view, String mensagem) {
        Snackbar snackbar = Snackbar.make(view, mensagem, Snackbar.LENGTH_LONG);
        snackbar.show();
        return snackbar;
    }

    /**
     * cancelavel says whether back or a touch outside closes the dialog.
     */
    public static void showMessagDialog(Context context, String titulo, String mensagem, boolean cancelavel) {
        new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setCancelable(cancelavel)
                .setPositiveButton(R.string.mdtp_ok, null)
                .show();
    }
}
