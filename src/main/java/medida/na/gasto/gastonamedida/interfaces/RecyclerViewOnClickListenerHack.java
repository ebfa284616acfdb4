/*
 * Click callback that passes the clicked view and an integer position.
 */
package medida.na.gasto.gastonamedida.interfaces;

import android.view.View;

public interface RecyclerViewOnClickListenerHack {

    void onClickListener(View view, int posicao);

}
