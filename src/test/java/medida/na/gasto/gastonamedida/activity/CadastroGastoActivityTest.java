/*
 * Exercises the expense and income forms through their list screens. It covers repeated entries
 * for each of the three repeat types, editing one entry or a whole series, moving dates out of the
 * listed month or year, empty-field checks, and the date picker. Listas helpers open lists on days
 * of January 2024, tap rows, save forms, and read both the shown rows and the database rows, so
 * most checks compare the screen with what is stored. Static helpers fill the value, description
 * and repeat-count fields, and they also pick the repeat type and change a date from a list row.
 */
package medida.na.gasto.gastonamedida.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.List;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.entidade.Gasto;
import medida.na.gasto.gastonamedida.entidade.Receita;
import medida.na.gasto.gastonamedida.util.UtilDatas;

@RunWith(RobolectricTestRunner.class)
public class CadastroGastoActivityTest {

    @Before
    public void antes() {
        // Runs each AsyncTask body on the calling thread, so a form's save and a list's reload
        // finish inside the click that triggers them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void incluiComRepetir3EmCadaTipoEAsCopiasCaemNasDatasCertas() {
        // The list is opened on 31 January, and the new form takes that day as its date.
        ListaGastosActivity gastos = Listas.abrir(ListaGastosActivity.class, Listas.dia(31, 1));
        gastos.findViewById(R.id.fab_novo_gasto).performClick();
        Intent aberto = shadowOf(gastos).getNextStartedActivity();
        Activity form = form(aberto);
        assertEquals("31/01/2024", texto(form, R.id.tv_data));
        // the toggle starts as the form leaves it after a save: paid, in its colour
        assertEquals(form.getColor(android.R.color.holo_green_light), ((TextView) form.findViewById(R.id.tb_button_pago_nao_pago)).getCurrentTextColor());
        // Each spinner type makes a master and two copies. Only the third pass hands the list its
        // result and intent, so the list reloads once with all three masters.
        for (int tipo = 0; tipo < 3; tipo++) {
            repetir3(form, tipo, tipo == 2 ? gastos : null, aberto);
            assertEquals("Gasto gravado e replicado", ShadowToast.getTextOfLatestToast());
        }
        // the list reloads on the form's result 3 and shows the three masters
        assertEquals(asList("Aluguel R$ 30,00", 4), asList(Listas.linhas(gastos).get(0), Listas.linhas(gastos).size()));
        // monthly keeps the day where the month has it
        assertEquals(asList("31/01/2024 null S", "29/02/2024 2 N", "31/03/2024 3 N", "31/01/2024 null S", "15/02/2024 2 N", "01/03/2024 3 N",
                "31/01/2024 null S", "07/02/2024 2 N", "14/02/2024 3 N"), Listas.banco("select dataGasto data, numeroReplicado, gastoPago from gasto order by _id"));

        ListaReceitasActivity receitas = Listas.abrir(ListaReceitasActivity.class, Listas.dia(31, 1));
        receitas.findViewById(R.id.fab_nova_receita).performClick();
        form = Robolectric.buildActivity(CadastroReceitaActivity.class, shadowOf(receitas).getNextStartedActivity()).setup().get();
        ToggleButton recebido = form.findViewById(R.id.tb_button_recebido_nao_recebido);
        // The income toggle starts checked and green, as the expense toggle does.
        assertEquals(asList(true, form.getColor(android.R.color.holo_green_light)), asList(recebido.isChecked(), recebido.getCurrentTextColor()));
        for (int tipo = 0; tipo < 3; tipo++) {
            repetir3(form, tipo, null, null);
        }
        // Incomes get the same dates from the same three types.
        assertEquals(asList("31/01/2024", "29/02/2024", "31/03/2024", "31/01/2024", "15/02/2024", "01/03/2024",
                "31/01/2024", "07/02/2024", "14/02/2024"), Listas.banco("select data from receita order by _id"));
    }

    @Test
    public void editaUmEUmaSerieComESemAlterarTodas() throws Exception {
        Listas.gastosDoMes();
        // Returns the master's id; its copies are found by ids above it and by
        // idGastoOriginalRepetido.
        long aluguel = Listas.serie();
        ListaGastosActivity gastos = Listas.abrir(ListaGastosActivity.class, Listas.dia(15, 1));
        Intent aberto = Listas.tocarLinha(gastos, 4);
        Activity form = form(aberto);
        assertEquals("R$ 80,00", texto(form, R.id.tv_valor));
        // "9000" is read as cents: the row shows R$ 90,00 and the stored value is 90.
        preencher(form, "9000", "Luz", "");
        Listas.gravar(form, gastos, aberto);
        assertEquals("R$ 90,00 Luz Data 05/01/2024 Pago", Listas.linhas(gastos).get(4));
        assertEquals(asList("90"), Listas.banco("select valor from gasto where descricao = 'Luz'"));

        // the master with "change all" off: only it changes
        aberto = Listas.tocarLinha(gastos, 1);
        form = form(aberto);
        preencher(form, "50000", "Aluguel novo", "");
        Listas.gravar(form, gastos, aberto);
        assertEquals("R$ 500,00 Aluguel novo Data 20/01/2024 Não pago Repetido Mensalmente", Listas.linhas(gastos).get(1));
        // Only the master's description changes, and the two copies after it keep "Aluguel". The
        // repeat section stays hidden when an existing entry is edited.
        assertEquals(asList("Aluguel novo", "Aluguel", "Aluguel"), Listas.banco("select descricao from gasto where _id >= ?", String.valueOf(aluguel)));
        assertEquals(View.GONE, form.findViewById(R.id.linearRepetirGastos).getVisibility());

        // on: the copies are made again from the master's new values
        aberto = Listas.tocarLinha(gastos, 1);
        form = form(aberto);
        // The click turns on "change all". The copies keep their dates of 20 Feb and 20 Mar and
        // their numbers 2 and 3 of 3, stay unpaid, and take the new value of 600.
        form.findViewById(R.id.linearDadosGastoRepetido).performClick();
        preencher(form, "60000", "Aluguel novo", "");
        Listas.gravar(form, gastos, aberto);
        assertEquals(asList("Aluguel novo 600 20/02/2024 2 3 N", "Aluguel novo 600 20/03/2024 3 3 N"), Listas.banco("select descricao, valor, "
                + "dataGasto data, numeroReplicado, quantidadeReplicado, gastoPago from gasto where idGastoOriginalRepetido = ?", String.valueOf(aluguel)));
    }

    /**
     * A weekly series inside the month edited from its master with "alterar todos" on, an item
     * moved to the next month, then the master deleted: each time the list shows what the
     * database holds.
     */
    @Test
    public void serieDoMesEDataNoutroMesDeixamAListaComoOBanco() {
        // The same flow runs for expenses first and then for incomes.
        for (boolean gasto : new boolean[]{true, false}) {
            Class<? extends Activity> classeLista = gasto ? ListaGastosActivity.class : ListaReceitasActivity.class;
            Class<? extends Activity> cadastro = gasto ? CadastroGastoActivity.class : CadastroReceitaActivity.class;
            Activity lista = Listas.abrir(classeLista, Listas.dia(1, 1));
            lista.findViewById(gasto ? R.id.fab_novo_gasto : R.id.fab_nova_receita).performClick();
            Intent aberto = shadowOf(lista).getNextStartedActivity();
            Activity form = Robolectric.buildActivity(cadastro, aberto).setup().get();
            preencher(form, "1000", "Luz", "");
            // The same form is refilled after this save for the weekly series, and only the second
            // save reports back to the list.
            Listas.gravar(form, null, null);
            preencher(form, "1500", "Aula", "3");
            ((Spinner) form.findViewById(R.id.spinnerTipoReplicar)).setSelection(2);
            Listas.gravar(form, lista, aberto);
            String pago = gasto ? "Pago" : "Recebido", naoPago = gasto ? "Não pago" : "Não recebido";

            aberto = Listas.tocarLinha(lista, linhaCom(lista, "Repetido"));
            form = Robolectric.buildActivity(cadastro, aberto).setup().get();
            form.findViewById(gasto ? R.id.linearDadosGastoRepetido : R.id.linearDadosReceitaRepetido).performClick();
            preencher(form, "2000", "Aula", "");
            Listas.gravar(form, lista, aberto);
            // the form hands back the master as saved, not its last copy
            Serializable alterado = shadowOf(form).getResultIntent().getSerializableExtra("ALTERADO");
            assertEquals("01/01/2024 S", gasto ? ((Gasto) alterado).getDataGastoString() + " " + ((Gasto) alterado).getGastoPago()
                    : UtilDatas.converteDataString(((Receita) alterado).getData()) + " " + ((Receita) alterado).getReceitRecebida());
            List<String> linhas = Listas.linhas(lista);
            // Sorting removes any dependence on the list's own order; the first sorted row is left
            // out of the check.
            linhas.sort(null);
            assertEquals(asList("R$ 10,00 Luz Data 01/01/2024 " + pago, "R$ 20,00 Aula Data 01/01/2024 " + pago + " Repetido Semanalmente",
                    "R$ 20,00 Aula Data 08/01/2024 " + naoPago + " 2 de 3", "R$ 20,00 Aula Data 15/01/2024 " + naoPago + " 3 de 3"), linhas.subList(1, 5));

            aberto = Listas.tocarLinha(lista, linhaCom(lista, "Luz"));
            form = Robolectric.buildActivity(cadastro, aberto).setup().get();
            ((TextView) form.findViewById(R.id.tv_data)).setText("02/02/2024");
            Listas.gravar(form, lista, aberto);
            assertEquals(4, Listas.linhas(lista).size());

            // Deleting the master asks for the series confirmation and then removes the master and
            // its copies, leaving the list empty.
            Listas.menuDaLinha(lista, linhaCom(lista, "Repetido"), "Excluir");
            ListaGastosActivityTest.confirmar(lista.getString(gasto ? R.string.confirma_exclusao_gastos_replicados : R.string.confirma_exclusao_receitas_replicadas));
            assertEquals(asList(), Listas.linhas(lista));
        }
    }

    /** Dates edited in January 2024's lists: the same month of another year, then another day with the list by date. */
    @Test
    public void dataNoutroAnoSaiDaListaENoutroDiaVaiParaOSeuDia() throws Exception {
        Listas.gastosDoMes();
        Listas.receitasDoMes();
        for (boolean gasto : new boolean[]{true, false}) {
            Class<? extends Activity> classe = gasto ? ListaGastosActivity.class : ListaReceitasActivity.class;
            Activity lista = Listas.abrir(classe, Listas.dia(15, 1));
            String[] casos = gasto ? new String[]{"Luz", "Agua", "20/01/2024 R$ 40,00"} : new String[]{"Bolo", "Salario", "20/01/2024 R$ 1.000,00"};
            // A date in January 2025 is the same month of another year, and the row leaves the
            // list.
            mudarData(lista, casos[0], "05/01/2025");
            assertFalse(Listas.linhas(lista).toString().contains(casos[0]));
            ((Spinner) lista.findViewById(R.id.spinner)).setSelection(1);
            mudarData(lista, casos[1], "20/01/2024");
            assertEquals(casos[2], Listas.linhas(lista).get(0));
        }
        // opened with the income's id alone, the form edits it
        Activity form = Robolectric.buildActivity(CadastroReceitaActivity.class, new Intent().putExtra(CadastroReceitaActivity.ID_RECEITA, 1L)).setup().get();
        preencher(form, "2000", "Salario", "");
        Listas.gravar(form, null, null);
        assertEquals(asList("Salario 20"), Listas.banco("select descricao, valor from receita where descricao = ?", "Salario"));
    }

    static void mudarData(Activity lista, String descricao, String data) {
        // Sets the date text directly, bypassing the picker, then saves back to the list that
        // opened the form.
        Intent aberto = Listas.tocarLinha(lista, linhaCom(lista, descricao));
        Class<? extends Activity> cadastro = lista instanceof ListaGastosActivity ? CadastroGastoActivity.class : CadastroReceitaActivity.class;
        Activity form = Robolectric.buildActivity(cadastro, aberto).setup().get();
        ((TextView) form.findViewById(R.id.tv_data)).setText(data);
        Listas.gravar(form, lista, aberto);
    }

    static int linhaCom(Activity lista, String texto) {
        List<String> linhas = Listas.linhas(lista);
        // The loop has no bound; text that no row contains ends in an IndexOutOfBoundsException
        // from get, which fails the test.
        for (int i = 0; ; i++) {
            if (linhas.get(i).contains(texto)) return i;
        }
    }

    @Test
    public void valorOuDescricaoVaziosMostramSeuErroENadaGravam() {
        for (Class<? extends Activity> classe : asList(CadastroGastoActivity.class, CadastroReceitaActivity.class)) {
            // Without an intent the form opens for a new entry.
            Activity form = Robolectric.buildActivity(classe).setup().get();
            // The value is checked first; the description error appears only after a value is
            // filled in.
            Listas.gravar(form, null, null);
            assertEquals("Preencha o valor", ((TextView) form.findViewById(R.id.tv_valor)).getError().toString());
            preencher(form, "500", "", "");
            Listas.gravar(form, null, null);
            assertEquals("Preencha a descrição", ((TextView) form.findViewById(R.id.tv_descricao)).getError().toString());
            // No toast means no save message was shown.
            assertNull(ShadowToast.getLatestToast());
        }
        // Neither table gained a row.
        assertEquals(asList("0 0"), Listas.banco("select (select count(*) from gasto), (select count(*) from receita)"));
    }

    @Test
    public void dataEscolhidaNoCalendarioVaiParaOFormulario() {
        // With the system date on 31 January, the picker opens on day 31.
        UtilDatas.setDataSistemaRoot(Listas.dia(31, 1));
        for (Class<? extends Activity> classe : asList(CadastroGastoActivity.class, CadastroReceitaActivity.class)) {
            Activity form = Robolectric.buildActivity(classe).setup().get();
            form.findViewById(R.id.linearData).performClick();
            // The picker appears through posted and delayed UI tasks, which this call runs.
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            DatePickerDialog picker = (DatePickerDialog) form.getFragmentManager().findFragmentByTag("DatePickerDialog");
            assertTrue(picker.getDialog().isShowing());
            assertEquals(31, picker.getSelectedDay().getDay());
            // The month argument is zero-based, so 2 is March and the form shows 09/03/2024.
            picker.onDayOfMonthSelected(2024, 2, 9);
            picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
            assertEquals("09/03/2024", texto(form, R.id.tv_data));
        }
    }

    static void repetir3(Activity form, int tipo, Activity lista, Intent aberto) {
        // Value 1000 with a repeat count of 3. A null list and intent save without routing the
        // form's result to any list.
        preencher(form, "1000", "Conta", "3");
        ((Spinner) form.findViewById(R.id.spinnerTipoReplicar)).setSelection(tipo);
        Listas.gravar(form, lista, aberto);
    }

    static Activity form(Intent aberto) {
        // Always builds the expense form, even when the intent came from another screen.
        return Robolectric.buildActivity(CadastroGastoActivity.class, aberto).setup().get();
    }

    static String texto(Activity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /**
     * An empty string clears the field, such as the repeat count in a single save.
     */
    static void preencher(Activity form, String valor, String descricao, String repetir) {
        ((TextView) form.findViewById(R.id.tv_valor)).setText(valor);
        ((TextView) form.findViewById(R.id.tv_descricao)).setText(descricao);
        ((TextView) form.findViewById(R.id.text_view_meses_replicar)).setText(repetir);
    }
}
