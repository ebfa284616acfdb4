/*
 * Attaches a TextWatcher that, after each edit, strips the text to its digits, reads them as cents
 * through UtilValores and writes back the formatted amount with the cursor at the end. Typing 1, 2
 * and 3 in turn shows R$ 0,01, R$ 0,12 and R$ 1,23.
 */
package medida.na.gasto.gastonamedida.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Money mask: every change is typed again as "R$ 0,00", the digits filling from the cents.
 */
public class UtilMaskValor {

    public static void setaMascara(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            private boolean mudando;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // mudando stops the watcher from handling its own setText; a cleared field stays
                // empty rather than becoming R$ 0,00.
                if (mudando || s.length() == 0) {
                    return;
                }
                mudando = true;
                String formatado = UtilValores.converteBigDecimalString(UtilValores.converteStringBigDecimal(s.toString()));
                editText.setText(formatado);
                editText.setSelection(formatado.length());
                mudando = false;
            }
        });
    }
}
