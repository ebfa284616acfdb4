/*
 * Robolectric tests that drive the expense and income category screens of the main activity as a
 * user would, both through the shared routine percorrer. It opens the screen from a menu item and
 * compares the visible row texts with the seed. It then adds categories through the floating
 * button's registration activity and renames rows by a tap and by the long-press menu. It deletes
 * one category, tries to delete one the given SQL puts in use, and finally compares the table's
 * contents. The fields activity, lista and cadastro are shared state: abrir must run before
 * linhas, tocar or menuDeContexto, and percorrer must set cadastro before editar. A second test
 * uses a short screen and checks that a new row is counted once by the adapter.
 */
package medida.na.gasto.gastonamedida.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.activity.CadastroCategoriaGastoActivity;
import medida.na.gasto.gastonamedida.activity.CadastroCategoriaReceitaActivity;
import medida.na.gasto.gastonamedida.activity.PrincipalActivity;
import medida.na.gasto.gastonamedida.persistencia.GastoNaMedidaDataHelper;

/**
 * The tall screen lays out every seeded row plus the two added ones as child views, which linhas
 * needs because it reads only children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CategoriasFragmentTest {

    /**
     * Replaced by each call to abrir; every helper reads the activity from here.
     */
    private PrincipalActivity activity;
    /**
     * The list found by abrir. tocar, menuDeContexto and linhas index its child views, which are
     * the rows currently laid out rather than adapter positions.
     */
    private RecyclerView lista;
    /**
     * The registration activity class that editar builds from the intent the list started.
     */
    private Class<? extends Activity> cadastro;

    @Test
    public void categoriasDeGastos() {
        // The expense screen's in-use SQL links an automatic operation to the 'Casa' category, and
        // the expected error is the app's own message.
        percorrer(R.id.menu_categorias_gastos, R.id.rv_list_categorias, R.id.fab_nova_categoria, CadastroCategoriaGastoActivity.class,
                "categoria", Arrays.asList("Aluguel", "Bebidas", "Bem Estar", "Carro", "Casa", "Comida", "Gasolina", "Iptu", "Outros", "Roupas"),
                "insert into operacaoAutomatica (tipoOperacao, dataCriacaoOp, diaResgistrarOpeacao, peridiocidadeOperacao, operacaoAtiva,"
                        + " descricaoOperacao, idCategoria, valorOperacao, operacaoPagaRecebido)"
                        + " select 'GASTO', '01/01/2025 00:00:00', 0, 'Mensal', 'SIM', 'Luz', _id, 10, 'N' from categoria where descricao = 'Casa'", "Casa",
                "Categoria não pode ser excluida, está sendo usada em uma operação Automática.");
    }

    @Test
    public void categoriasDeReceitas() {
        // The income screen's in-use SQL inserts a receita row that points at 'Vendas', so the
        // delete is expected to fail on the foreign key and report it.
        percorrer(R.id.menu_categorias_receitas, R.id.rv_list_categorias_receitas, R.id.fab_nova_categoria_receita, CadastroCategoriaReceitaActivity.class,
                "categoriaReceita", Arrays.asList("Empréstimo", "Sálario", "Vale Alimentação", "Vendas"),
                "insert into receita (id_categoriaReceita, descricao, valor) select _id, 'Feira', 10 from categoriaReceita where descricao = 'Vendas'", "Vendas",
                "FOREIGN KEY");
    }

    /**
     * List, add two, rename one by a tap and another from the long-press menu (the tap first, so
     * the long-press result must not land on the tapped row), delete an unused one and try to
     * delete the one the given SQL puts in use.
     */
    private void percorrer(int menu, int idLista, int fab, Class<? extends Activity> cadastro, String tabela, List<String> semeadas,
                           String sqlUso, String usada, String erro) {
        // Set first, because editar builds this class for both rename paths.
        this.cadastro = cadastro;
        abrir(menu, idLista);
        // Rows must appear in exactly the order of the seed list.
        assertEquals(semeadas, linhas());

        activity.findViewById(fab).performClick();
        Intent novo = shadowOf(activity).getNextStartedActivity();
        // The started intent is turned into a real activity so that its save menu item can be
        // clicked.
        Activity form = Robolectric.buildActivity(cadastro, novo).setup().get();
        gravar(form, "Academia");
        assertEquals("Categoria gravada", ShadowToast.getTextOfLatestToast());
        gravar(form, "Viagem");
        // After the second save the description field is empty, so the form clears itself and
        // stays open for another entry.
        assertEquals("", ((EditText) form.findViewById(R.id.ed_descricao_categoria)).getText().toString());
        // One result, with no data, is handed back for both saves, so the list has to reload to
        // show them.
        shadowOf(activity).receiveResult(novo, shadowOf(form).getResultCode(), null);
        shadowOf(getMainLooper()).idle();
        // New rows go after the seed. For expenses that is 10 seeded rows plus Academia and
        // Viagem, 12 in all.
        List<String> esperadas = new ArrayList<>(semeadas);
        esperadas.addAll(Arrays.asList("Academia", "Viagem"));
        assertEquals(esperadas, linhas());

        // A tap on the first laid-out row opens the edit screen, which editar completes.
        tocar(0);
        editar(semeadas.get(0) + " novo");
        esperadas.set(0, semeadas.get(0) + " novo");
        // Item 0 of the long-press dialog opens the same edit screen, so editar serves both paths.
        menuDeContexto(1, 0);
        editar(semeadas.get(1) + " 2");
        esperadas.set(1, semeadas.get(1) + " 2");
        assertEquals(esperadas, linhas());

        // Item 1 of the dialog deletes. indexOf finds Viagem's row in screen order, which is 11
        // for expenses.
        menuDeContexto(esperadas.indexOf("Viagem"), 1);
        esperadas.remove("Viagem");
        assertEquals(esperadas, linhas());
        assertEquals("Categoria excluída", snackbar());

        // References the category named by usada, so the next delete must fail.
        new GastoNaMedidaDataHelper(activity).getWritableDatabase().execSQL(sqlUso);
        menuDeContexto(esperadas.indexOf(usada), 1);
        // The snackbar text is the assertion message, so a failure shows what the screen actually
        // said.
        assertTrue(snackbar(), snackbar().startsWith("Erro ao excluir a categoria: " + erro));
        // The failed delete leaves every row in place.
        assertEquals(esperadas, linhas());

        // The table is read in descricao order and the expected list is sorted below, because
        // after renames and appends the screen order is no longer alphabetical.
        Cursor c = new GastoNaMedidaDataHelper(activity).getReadableDatabase().rawQuery("select descricao from " + tabela + " order by descricao", null);
        List<String> banco = new ArrayList<>();
        while (c.moveToNext()) banco.add(c.getString(0));
        esperadas.sort(null);
        assertEquals(esperadas, banco);
    }

    /** A list longer than the screen: the rows never drawn count too, so a new one shows once. */
    @Test
    @Config(qualifiers = "h150dp")
    public void novaCategoriaApareceUmaVezComAListaMaiorQueATela() {
        // Runs the same check on both category screens.
        adicionarUma(R.id.menu_categorias_gastos, R.id.rv_list_categorias, R.id.fab_nova_categoria, CadastroCategoriaGastoActivity.class);
        adicionarUma(R.id.menu_categorias_receitas, R.id.rv_list_categorias_receitas, R.id.fab_nova_categoria_receita, CadastroCategoriaReceitaActivity.class);
    }

    private void adicionarUma(int menu, int idLista, int fab, Class<? extends Activity> cadastro) {
        abrir(menu, idLista);
        // Counted before adding anything, so the check below can expect exactly one more row.
        int antes = lista.getAdapter().getItemCount();
        // Fewer children than adapter items proves the list overflows the 150dp screen.
        assertTrue(lista.getChildCount() < antes);
        activity.findViewById(fab).performClick();
        Intent novo = shadowOf(activity).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(cadastro, novo).setup().get();
        gravar(form, "Academia");
        shadowOf(activity).receiveResult(novo, shadowOf(form).getResultCode(), null);
        shadowOf(getMainLooper()).idle();
        // The new category must add one item to the adapter, not two.
        assertEquals(antes + 1, lista.getAdapter().getItemCount());
    }

    private void abrir(int menu, int idLista) {
        // A new main activity for each screen. The idle that follows the menu click lets the
        // fragment and its list load before the list is looked up.
        activity = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(menu);
        shadowOf(getMainLooper()).idle();
        lista = activity.findViewById(idLista);
    }

    private void gravar(Activity form, String descricao) {
        ((EditText) form.findViewById(R.id.ed_descricao_categoria)).setText(descricao);
        // Saving goes through the form's options menu item.
        shadowOf(form).clickMenuItem(R.id.gravar);
    }

    /** Saves the edit screen the list just opened and hands its result back to the list. */
    private void editar(String descricao) {
        // Takes the intent that the tap or long press just started.
        Intent it = shadowOf(activity).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(cadastro, it).setup().get();
        gravar(form, descricao);
        // An edit form must finish after a single save.
        assertTrue(form.isFinishing());
        // The form's result intent is passed on, so the list receives whatever data the form set.
        shadowOf(activity).receiveResult(it, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    private void tocar(int posicao) {
        View linha = lista.getChildAt(posicao);
        // The centre of the row in the list's frame. For example, a row at y=96 with height 48 is
        // hit at y=120.
        float x = linha.getX() + linha.getWidth() / 2f, y = linha.getY() + linha.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Gives any callbacks the tap posted with a delay time to run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private void menuDeContexto(int posicao, int item) {
        lista.getChildAt(posicao).performLongClick();
        // The long press shows an alert dialog, and the chosen item index selects its action.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(getMainLooper()).idle();
    }

    private List<String> linhas() {
        List<String> textos = new ArrayList<>();
        // Only laid-out children are read, so rows scrolled off screen are left out.
        for (int i = 0; i < lista.getChildCount(); i++) {
            textos.add(((TextView) lista.getChildAt(i).findViewById(R.id.descricaoCategoria)).getText().toString());
        }
        return textos;
    }

    private String snackbar() {
        // Uses the Material library's snackbar text view id.
        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }
}
