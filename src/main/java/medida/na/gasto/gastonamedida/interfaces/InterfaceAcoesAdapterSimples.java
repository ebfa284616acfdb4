/*
 * Callbacks for a menu item choice or a view click, each carrying an integer position.
 */
package medida.na.gasto.gastonamedida.interfaces;

import android.view.MenuItem;
import android.view.View;

public interface InterfaceAcoesAdapterSimples {

    void onMenuItemClick(MenuItem item, int posicao);

    void onClickListener(View view, int posicao);
}
