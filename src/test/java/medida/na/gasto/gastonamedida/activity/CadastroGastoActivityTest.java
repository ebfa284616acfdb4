package medida.na.gasto.gastonamedida.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.util.UtilDatas;

@RunWith(RobolectricTestRunner.class)
public class CadastroGastoActivityTest {

    @Before
    public void antes() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void incluiComRepetir3EmCadaTipoEAsCopiasCaemNasDatasCertas() {
        ListaGastosActivity gastos = Listas.abrir(ListaGastosActivity.class, Listas.dia(31, 1));
        gastos.findViewById(R.id.fab_novo_gasto).performClick();
        Intent aberto = shadowOf(gastos).getNextStartedActivity();
        Activity form = form(aberto);
        assertEquals("31/01/2024", texto(form, R.id.tv_data));
        for (int tipo = 0; tipo < 3; tipo++) {
            repetir3(form, tipo, tipo == 2 ? gastos : null, aberto);
            assertEquals("Gasto gravado e replicado", ShadowToast.getTextOfLatestToast());
        }
        // the list reloads on the form's result 3 and shows the three masters
        assertEquals(asList("Aluguel R$ 30,00", 4), asList(Listas.linhas(gastos).get(0), Listas.linhas(gastos).size()));
        // monthly keeps the day where the month has it
        assertEquals(asList("31/01/2024 null N", "29/02/2024 2 N", "31/03/2024 3 N", "31/01/2024 null S", "15/02/2024 2 N", "01/03/2024 3 N",
                "31/01/2024 null S", "07/02/2024 2 N", "14/02/2024 3 N"), Listas.banco("select dataGasto data, numeroReplicado, gastoPago from gasto order by _id"));

        ListaReceitasActivity receitas = Listas.abrir(ListaReceitasActivity.class, Listas.dia(31, 1));
        receitas.findViewById(R.id.fab_nova_receita).performClick();
        form = Robolectric.buildActivity(CadastroReceitaActivity.class, shadowOf(receitas).getNextStartedActivity()).setup().get();
        for (int tipo = 0; tipo < 3; tipo++) {
            repetir3(form, tipo, null, null);
        }
        assertEquals(asList("31/01/2024", "29/02/2024", "31/03/2024", "31/01/2024", "15/02/2024", "01/03/2024",
                "31/01/2024", "07/02/2024", "14/02/2024"), Listas.banco("select data from receita order by _id"));
    }

    @Test
    public void editaUmEUmaSerieComESemAlterarTodas() throws Exception {
        Listas.gastosDoMes();
        long aluguel = Listas.serie();
        ListaGastosActivity gastos = Listas.abrir(ListaGastosActivity.class, Listas.dia(15, 1));
        Intent aberto = Listas.tocarLinha(gastos, 4);
        Activity form = form(aberto);
        assertEquals("R$ 80,00", texto(form, R.id.tv_valor));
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
        assertEquals(asList("Aluguel novo", "Aluguel", "Aluguel"), Listas.banco("select descricao from gasto where _id >= " + aluguel));
        assertEquals(View.GONE, form.findViewById(R.id.linearRepetirGastos).getVisibility());

        // on: the copies are made again from the master's new values
        aberto = Listas.tocarLinha(gastos, 1);
        form = form(aberto);
        form.findViewById(R.id.linearDadosGastoRepetido).performClick();
        preencher(form, "60000", "Aluguel novo", "");
        Listas.gravar(form, gastos, aberto);
        assertEquals(asList("Aluguel novo 600 20/02/2024 2 3 N", "Aluguel novo 600 20/03/2024 3 3 N"), Listas.banco("select descricao, valor, "
                + "dataGasto data, numeroReplicado, quantidadeReplicado, gastoPago from gasto where idGastoOriginalRepetido = " + aluguel));
    }

    @Test
    public void valorOuDescricaoVaziosMostramSeuErroENadaGravam() {
        for (Class<? extends Activity> classe : asList(CadastroGastoActivity.class, CadastroReceitaActivity.class)) {
            Activity form = Robolectric.buildActivity(classe).setup().get();
            Listas.gravar(form, null, null);
            assertEquals("Preencha o valor", ((TextView) form.findViewById(R.id.tv_valor)).getError().toString());
            preencher(form, "500", "", "");
            Listas.gravar(form, null, null);
            assertEquals("Preencha a descrição", ((TextView) form.findViewById(R.id.tv_descricao)).getError().toString());
            assertNull(ShadowToast.getLatestToast());
        }
        assertEquals(asList("0 0"), Listas.banco("select (select count(*) from gasto), (select count(*) from receita)"));
    }

    @Test
    public void dataEscolhidaNoCalendarioVaiParaOFormulario() {
        UtilDatas.setDataSistemaRoot(Listas.dia(31, 1));
        for (Class<? extends Activity> classe : asList(CadastroGastoActivity.class, CadastroReceitaActivity.class)) {
            Activity form = Robolectric.buildActivity(classe).setup().get();
            form.findViewById(R.id.linearData).performClick();
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            DatePickerDialog picker = (DatePickerDialog) form.getFragmentManager().findFragmentByTag("DatePickerDialog");
            assertTrue(picker.getDialog().isShowing());
            assertEquals(31, picker.getSelectedDay().getDay());
            picker.onDayOfMonthSelected(2024, 2, 9);
            picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
            assertEquals("09/03/2024", texto(form, R.id.tv_data));
        }
    }

    static void repetir3(Activity form, int tipo, Activity lista, Intent aberto) {
        preencher(form, "1000", "Conta", "3");
        ((Spinner) form.findViewById(R.id.spinnerTipoReplicar)).setSelection(tipo);
        Listas.gravar(form, lista, aberto);
    }

    static Activity form(Intent aberto) {
        return Robolectric.buildActivity(CadastroGastoActivity.class, aberto).setup().get();
    }

    static String texto(Activity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    static void preencher(Activity form, String valor, String descricao, String repetir) {
        ((TextView) form.findViewById(R.id.tv_valor)).setText(valor);
        ((TextView) form.findViewById(R.id.tv_descricao)).setText(descricao);
        ((TextView) form.findViewById(R.id.text_view_meses_replicar)).setText(repetir);
    }
}
