/*
 * Helpers shared by the list tests: they seed expenses and income through the DAOs with fixed 2024
 * dates, open a screen for a given month, and read what it shows. Tests seed first and then open a
 * screen, so the screen loads what was seeded. Rows are read by laying the RecyclerView out at a
 * fixed size and flattening each child's visible text. Row actions go through the options popup,
 * and stored data is read back with raw SQL.
 */
package medida.na.gasto.gastonamedida.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.entidade.Gasto;
import medida.na.gasto.gastonamedida.entidade.Receita;
import medida.na.gasto.gastonamedida.enums.EnumSimNao;
import medida.na.gasto.gastonamedida.enums.GastoPago;
import medida.na.gasto.gastonamedida.enums.ReceitaRecebida;
import medida.na.gasto.gastonamedida.persistencia.GastoDao;
import medida.na.gasto.gastonamedida.persistencia.GastoNaMedidaDataHelper;
import medida.na.gasto.gastonamedida.persistencia.ReceitaDao;
import medida.na.gasto.gastonamedida.util.UtilDatas;

/** What the list tests share: January 2024's data, and the screens as the user works them. */
class Listas {

    /**
     * Builds 10:00 on the given day of 2024. mes is 1-based and shifted to Calendar's 0-based
     * month. clear() first zeroes every field not set here, such as seconds and milliseconds, so
     * equal arguments give equal instants.
     */
    static Calendar dia(int dia, int mes) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, mes - 1, dia, 10, 0);
        return c;
    }

    /** Seeded categories 6 Casa, 7 Comida; "Fora" is in February. */
    static void gastosDoMes() throws Exception {
        gasto("Luz", "80", 6, dia(5, 1), GastoPago.S, null);
        gasto("Agua", "40", 6, dia(10, 1), GastoPago.N, null);
        gasto("Pao", "12.5", 7, dia(5, 1), GastoPago.N, null);
        gasto("Fora", "99", 6, dia(5, 2), GastoPago.N, null);
    }

    /** Seeded categories 1 Sálario, 3 Vendas. */
    static void receitasDoMes() throws Exception {
        receita("Salario", "1000", 1, dia(5, 1), ReceitaRecebida.S);
        receita("Bolo", "30", 3, dia(20, 1), ReceitaRecebida.N);
        receita("Fora", "5", 3, dia(5, 2), ReceitaRecebida.N);
    }

    /**
     * Saves an income entry through ReceitaDao, in the category with the given id.
     */
    static void receita(String descricao, String valor, int categoria, Calendar data, ReceitaRecebida recebida) throws Exception {
        Receita r = new Receita();
        r.setDescricao(descricao);
        r.setValor(new BigDecimal(valor));
        r.getCategoriaReceita().setId(categoria);
        r.setData(data);
        r.setReceitRecebida(recebida);
        new ReceitaDao(RuntimeEnvironment.getApplication()).incluir(r);
    }

    /**
     * Saves an expense through GastoDao and stores the id incluir returns on the object, so serie
     * can refer to the new row. A null serie leaves the repetition flag unset.
     */
    static Gasto gasto(String descricao, String valor, int categoria, Calendar data, GastoPago pago, EnumSimNao serie) throws Exception {
        Gasto g = new Gasto();
        g.setDescricao(descricao);
        g.setValor(new BigDecimal(valor));
        g.getCategoria().setId(categoria);
        g.setDataGasto(data);
        g.setGastoPago(pago);
        g.setRegistroFoiRepeido(serie);
        g.setId(new GastoDao(RuntimeEnvironment.getApplication()).incluir(g));
        return g;
    }

    /** A monthly series of 3 from 20 Jan, saved as the form does; returns the master's id. */
    static long serie() throws Exception {
        // The master is saved with the repetition flag set. The same object is then reused for
        // each copy, so the copies keep its description, value, category and unpaid state.
        Gasto g = gasto("Aluguel", "500", 2, dia(20, 1), GastoPago.N, EnumSimNao.SIM);
        long master = g.getId();
        // Copies drop the flag and point back at the master's id instead.
        g.setRegistroFoiRepeido(null);
        g.setIdOriginalRegestroRepetido(master);
        g.setQuantidadeReplicado(3);
        // i = 2 and 3 give the copies for 20 Feb and 20 Mar, each numbered by its place in the
        // series.
        for (int i = 2; i <= 3; i++) {
            g.setDataGasto(dia(20, i));
            g.setNumeroReplicado(i);
            new GastoDao(RuntimeEnvironment.getApplication()).incluir(g);
        }
        return master;
    }

    /**
     * Opens the screen with the month as the DATA extra and takes it through setup. The idle lets
     * posted loading finish before the caller reads the screen.
     */
    static <T extends Activity> T abrir(Class<T> classe, Calendar mes) {
        T activity = Robolectric.buildActivity(classe, new Intent(RuntimeEnvironment.getApplication(), classe)
                .putExtra("DATA", mes)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Idles first so pending updates reach the adapter, then measures and lays out at exactly 1000
     * × 9000 so the RecyclerView creates child views. The tall height lets every row of these
     * small data sets become a child, so child i is row i.
     */
    static RecyclerView lista(Activity activity) {
        ShadowLooper.idleMainLooper();
        RecyclerView rv = activity.findViewById(activity instanceof ListaGastosActivity ? R.id.rv_list_gastos : R.id.rv_list_receitas);
        int exato = View.MeasureSpec.EXACTLY;
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, exato), View.MeasureSpec.makeMeasureSpec(9000, exato));
        rv.layout(0, 0, 1000, 9000);
        return rv;
    }

    static List<String> linhas(Activity activity) {
        RecyclerView rv = lista(activity);
        List<String> linhas = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Each row's flattened text loses the leading space that texto puts before the first
            // text.
            linhas.add(texto(rv.getChildAt(i)).trim());
        }
        return linhas;
    }

    static String rodape(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_rodape)).getText().toString();
    }

    /**
     * Concatenates the text of the visible TextViews under v, depth first, each preceded by a
     * space. A hidden view drops its whole subtree, and empty texts add nothing. A row whose
     * TextViews hold 'R$ 40,00' and 'Agua' gives ' R$ 40,00 Agua'.
     */
    static String texto(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText().length() > 0 ? " " + ((TextView) v).getText() : "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texto(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Taps the row's options and picks the popup item with that text. */
    static void menuDaLinha(Activity activity, int linha, String item) {
        lista(activity).getChildAt(linha).findViewById(R.id.dot_options).performClick();
        ShadowLooper.idleMainLooper();
        // The popup's content is a ListView of its items. The first item containing the text is
        // clicked, with its index used as both position and id.
        ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        int i = shadowOf(menu).findIndexOfItemContainingText(item);
        menu.performItemClick(menu.getChildAt(i), i, i);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Taps the row's item container and returns the activity that tap started, or null if it
     * started none.
     */
    static Intent tocarLinha(Activity activity, int linha) {
        lista(activity).getChildAt(linha).findViewById(activity instanceof ListaGastosActivity ? R.id.relative_item_gasto : R.id.relative_item_receita).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Saves; the list that opened the form, if any, gets its result. */
    static void gravar(Activity form, Activity lista, Intent aberto) {
        shadowOf(form).clickMenuItem(R.id.gravar);
        ShadowLooper.idleMainLooper();
        // With no list, the form's result is not delivered; otherwise it reaches the list through
        // the intent that opened the form.
        if (lista != null) {
            shadowOf(lista).receiveResult(aberto, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
            ShadowLooper.idleMainLooper();
        }
    }

    /** A query's rows, columns joined by spaces; a column named "data" as dd/MM/yyyy. */
    static List<String> banco(String sql, String... argumentos) {
        // A new helper and database are opened for every query, and both are closed at the end.
        SQLiteDatabase db = new GastoNaMedidaDataHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor c = db.rawQuery(sql, argumentos);
        List<String> linhas = new ArrayList<>();
        while (c.moveToNext()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                // Other columns come back as stored; a null is appended as the text 'null'.
                String valor = c.getString(i);
                if ("data".equals(c.getColumnName(i))) {
                    Calendar data = Calendar.getInstance();
                    // A data column holds milliseconds since the epoch.
                    data.setTimeInMillis(c.getLong(i));
                    valor = UtilDatas.converteDataString(data);
                }
                sb.append(i > 0 ? " " : "").append(valor);
            }
            linhas.add(sb.toString());
        }
        c.close();
        db.close();
        return linhas;
    }
}
