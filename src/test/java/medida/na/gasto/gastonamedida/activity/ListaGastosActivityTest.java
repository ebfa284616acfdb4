/*
 * Drives the expense and income list screens under Robolectric the way a user would. It checks
 * grouped rows, footer totals, status changes, deletions, filtering and spreadsheet export against
 * January 2024 data. Each test seeds the database through Listas and opens a list for the 15th of
 * a month. It then reads the rows back as flattened text and queries the tables directly to
 * confirm what was stored. Filtering goes through the real FiltroActivity, whose result is handed
 * back to the list by hand, and export is checked by reading the written workbook with JXL.
 */
package medida.na.gasto.gastonamedida.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import medida.na.gasto.gastonamedida.R;

@RunWith(RobolectricTestRunner.class)
public class ListaGastosActivityTest {

    @Before
    public void antes() {
        // Every AsyncTask started during a test runs inline on the calling thread, so a list has
        // finished loading when the call that triggered the load returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void listaOMesPorCategoriaEPorDataComSomasETotais() throws Exception {
        Listas.gastosDoMes();
        ListaGastosActivity gastos = Listas.abrir(ListaGastosActivity.class, Listas.dia(15, 1));
        // Only January rows appear. Casa groups Agua 40 and Luz 80 into 120, Comida holds Pao
        // 12,50, and February's Fora is left out, so the footer shows 132,50 with Luz's 80 paid
        // and 40 + 12,50 = 52,50 unpaid. Within a group the later date comes first.
        assertEquals(asList("Casa R$ 120,00", "R$ 40,00 Agua Data 10/01/2024 Não pago", "R$ 80,00 Luz Data 05/01/2024 Pago",
                "Comida R$ 12,50", "R$ 12,50 Pao Data 05/01/2024 Não pago"), Listas.linhas(gastos));
        assertEquals("Total R$ 132,50   Pago R$ 80,00   Não pago R$ 52,50", Listas.rodape(gastos));
        // the + button stays above the footer
        assertTrue(gastos.findViewById(R.id.fab_novo_gasto).getBottom() <= gastos.findViewById(R.id.inc_toolbar_bottom).getTop());
        // Spinner position 1 regroups by date: 10/01 carries Agua alone, and 05/01 carries Luz 80
        // + Pao 12,50 = 92,50. Each row then names its category instead of its date.
        gastos.getSpinner().setSelection(1);
        assertEquals(asList("10/01/2024 R$ 40,00", "R$ 40,00 Agua Categoria Casa Não pago",
                "05/01/2024 R$ 92,50", "R$ 80,00 Luz Categoria Casa Pago", "R$ 12,50 Pao Categoria Comida Não pago"), Listas.linhas(gastos));

        Listas.receitasDoMes();
        ListaReceitasActivity receitas = Listas.abrir(ListaReceitasActivity.class, Listas.dia(15, 1));
        // Income groups work alike: Vendas holds Bolo 30 and Sálario holds Salario 1.000, with
        // February's Fora left out. The footer therefore shows 1.030,00, with 30 still to receive.
        assertEquals(asList("Vendas R$ 30,00", "R$ 30,00 Bolo Data 20/01/2024 Não recebido",
                "Sálario R$ 1.000,00", "R$ 1.000,00 Salario Data 05/01/2024 Recebido"), Listas.linhas(receitas));
        assertEquals("Total R$ 1.030,00   Recebido R$ 1.000,00   Não recebido R$ 30,00", Listas.rodape(receitas));
        assertTrue(receitas.findViewById(R.id.fab_nova_receita).getBottom() <= receitas.findViewById(R.id.inc_toolbar_bottom).getTop());
        receitas.getSpinner().setSelection(1);
        // Grouped by date, Bolo's 20/01, the latest day, comes first.
        assertEquals("20/01/2024 R$ 30,00", Listas.linhas(receitas).get(0));
    }

    @Test
    public void marcaPagoRecebidoEExcluiUmEUmaSerie() throws Exception {
        Listas.gastosDoMes();
        Listas.serie();
        ListaGastosActivity gastos = Listas.abrir(ListaGastosActivity.class, Listas.dia(15, 1));
        // With the series added, January's rows are the Aluguel header (0), its 500 row (1), Casa
        // (2), Agua (3), Luz (4), Comida (5) and Pao (6). Index 3 marks Agua paid, so paid becomes
        // 80 + 40 = 120 and unpaid 500 + 12,50 = 512,50, out of 632,50.
        Listas.menuDaLinha(gastos, 3, "Marcar como pago");
        assertEquals("Total R$ 632,50   Pago R$ 120,00   Não pago R$ 512,50", Listas.rodape(gastos));
        assertEquals(asList("S"), Listas.banco("select gastoPago from gasto where descricao = 'Agua'"));
        Listas.menuDaLinha(gastos, 3, "Marcar como não pago");
        assertEquals(asList("N"), Listas.banco("select gastoPago from gasto where descricao = 'Agua'"));

        // Row 6 is Pao, whose removal leaves the Comida group empty.
        Listas.menuDaLinha(gastos, 6, "Excluir");
        // a tap on the removed row before the list's layout pass is ignored
        confirmar(gastos.getString(R.string.confirma_exclusao_gasto), Listas.lista(gastos).getChildAt(6).findViewById(R.id.dot_options));
        // Row 1 is the series' January master, so the confirmation asks about replicated expenses
        // instead of a single one.
        Listas.menuDaLinha(gastos, 1, "Excluir");
        confirmar(gastos.getString(R.string.confirma_exclusao_gastos_replicados));
        // headers left empty go too; the series' copies in later months go with their master
        assertEquals(asList("Casa R$ 120,00", "R$ 40,00 Agua Data 10/01/2024 Não pago", "R$ 80,00 Luz Data 05/01/2024 Pago"),
                Listas.linhas(gastos));
        assertEquals("Total R$ 120,00   Pago R$ 80,00   Não pago R$ 40,00", Listas.rodape(gastos));
        // Only Luz, Agua and February's Fora are left in the table: Pao and all three Aluguel rows
        // are gone.
        assertEquals(asList("Luz", "Agua", "Fora"), Listas.banco("select descricao from gasto order by _id"));

        Listas.receitasDoMes();
        ListaReceitasActivity receitas = Listas.abrir(ListaReceitasActivity.class, Listas.dia(15, 1));
        // Row 1 is Bolo under the Vendas header.
        Listas.menuDaLinha(receitas, 1, "Marcar como recebido");
        assertEquals("R$ 30,00 Bolo Data 20/01/2024 Recebido", Listas.linhas(receitas).get(1));
        assertEquals(asList("S"), Listas.banco("select receitaRecebida from receita where descricao = 'Bolo'"));
        Listas.menuDaLinha(receitas, 1, "Marcar como não recebido");
        assertEquals(asList("N"), Listas.banco("select receitaRecebida from receita where descricao = 'Bolo'"));
        Listas.menuDaLinha(receitas, 1, "Excluir");
        // The tap on the removed Bolo row lands before the next layout pass, and afterwards the
        // list shows only the Sálario group.
        confirmar(receitas.getString(R.string.confirma_exclusao_receita), Listas.lista(receitas).getChildAt(1).findViewById(R.id.relative_item_receita));
        assertEquals(asList("Sálario R$ 1.000,00", "R$ 1.000,00 Salario Data 05/01/2024 Recebido"), Listas.linhas(receitas));
    }

    /** Confirms the dialog with this message; these views are tapped before the list's next layout pass. */
    static void confirmar(String mensagem, View... tocar) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message tells a single delete from a series delete, so it is checked before
        // confirming.
        assertEquals(mensagem, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs exactly one queued main-looper task and leaves the rest queued, so the taps below
        // happen in that window.
        ShadowLooper.runMainLooperOneTask();
        for (View view : tocar) {
            view.performClick();
        }
        // Drains what is left, so the list is settled when this returns.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void filtraPorCategoriaEPagoELimpa() throws Exception {
        Listas.gastosDoMes();
        // The controller is kept so the screen can be recreated later, as on a rotation.
        ActivityController<ListaGastosActivity> tela = Robolectric.buildActivity(ListaGastosActivity.class,
                new Intent().putExtra("DATA", Listas.dia(15, 1))).setup();
        ListaGastosActivity gastos = tela.get();
        Intent aberto = abrirFiltro(gastos);
        FiltroActivity filtro = Robolectric.buildActivity(FiltroActivity.class, aberto).setup().get();
        assertTrue(((RadioButton) filtro.findViewById(R.id.radioTodos)).isChecked());
        // Choosing Casa and not-paid should leave only Agua, because Luz is paid and Pao is in
        // Comida.
        shadowOf((ListView) filtro.findViewById(R.id.list_filtro)).clickFirstItemContainingText("Casa");
        filtro.findViewById(R.id.radioNaoPagos).performClick();
        devolver(gastos, aberto, filtro, R.id.button_fitrar);
        assertEquals(asList("Casa R$ 40,00", "R$ 40,00 Agua Data 10/01/2024 Não pago"), Listas.linhas(gastos));
        // The footer counts only the filtered rows: 40 in total, none of it paid.
        assertEquals("Total R$ 40,00   Pago R$ 0,00   Não pago R$ 40,00", Listas.rodape(gastos));
        // a rotation keeps the filter
        gastos = tela.recreate().get();
        assertEquals(asList("Casa R$ 40,00", "R$ 40,00 Agua Data 10/01/2024 Não pago"), Listas.linhas(gastos));

        // the screen opens again with the filter in force; "Limpar" lists everything again
        aberto = abrirFiltro(gastos);
        filtro = Robolectric.buildActivity(FiltroActivity.class, aberto).setup().get();
        // The filter screen opens with the filter in force, so the not-paid choice comes back
        // checked.
        assertTrue(((RadioButton) filtro.findViewById(R.id.radioNaoPagos)).isChecked());
        devolver(gastos, aberto, filtro, R.id.button_limpar);
        // All five unfiltered January rows come back.
        assertEquals(5, Listas.linhas(gastos).size());

        // the income list keeps its category filter through a rotation too
        Listas.receitasDoMes();
        ActivityController<ListaReceitasActivity> telaReceitas = Robolectric.buildActivity(ListaReceitasActivity.class,
                new Intent().putExtra("DATA", Listas.dia(15, 1))).setup();
        aberto = abrirFiltro(telaReceitas.get());
        filtro = Robolectric.buildActivity(FiltroActivity.class, aberto).setup().get();
        shadowOf((ListView) filtro.findViewById(R.id.list_filtro)).clickFirstItemContainingText("Vendas");
        devolver(telaReceitas.get(), aberto, filtro, R.id.button_fitrar);
        // Filtering on Vendas leaves Bolo, and the recreated screen still shows only that group.
        assertEquals(asList("Vendas R$ 30,00", "R$ 30,00 Bolo Data 20/01/2024 Não recebido"), Listas.linhas(telaReceitas.recreate().get()));
    }

    /**
     * Taps the list's filter menu item and returns the intent that started the filter screen;
     * devolver needs that same intent to deliver the result.
     */
    static Intent abrirFiltro(Activity lista) {
        shadowOf(lista).clickMenuItem(R.id.menu_id_filtro);
        return shadowOf(lista).getNextStartedActivity();
    }

    /**
     * Presses a filter button, checks the filter screen closed itself, and hands its result code
     * and data back to the list through the intent that opened it. Robolectric matches that intent
     * to the list's request; the idle then lets the list reload before assertions.
     */
    static void devolver(Activity lista, Intent aberto, FiltroActivity filtro, int botao) {
        filtro.findViewById(botao).performClick();
        assertTrue(filtro.isFinishing());
        shadowOf(lista).receiveResult(aberto, shadowOf(filtro).getResultCode(), shadowOf(filtro).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void exportaCadaListaComoMostradaParaUmXls() throws Exception {
        // External storage is reported as mounted, and the workbook is expected at that storage's
        // root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Listas.gastosDoMes();
        Listas.serie();
        ListaGastosActivity gastos = Listas.abrir(ListaGastosActivity.class, Listas.dia(15, 1));
        // the permission is asked first; the export runs once the list hears it was granted
        shadowOf(gastos).clickMenuItem(R.id.exportar_gasto);
        // The menu first asks for the write permission with request code 1. The callback below is
        // called by hand with a grant, once the shadow application holds the permission.
        assertEquals(1, shadowOf(gastos).getLastRequestedPermission().requestCode);
        shadowOf(gastos.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gastos.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        File arquivo = new File(Environment.getExternalStorageDirectory(), "gastos.xls");
        assertEquals("Planilha gravada em " + arquivo.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // The sheet mirrors the screen: a header row, then each group as a two-cell row of name
        // and total, followed by its entries. Amounts are plain numbers (12.5, not 12,50), only
        // the series master has a repetition text, and the February and March copies are absent.
        assertEquals(asList("Descrição|Valor|Data|Situação|Categoria|Repetição",
                "Aluguel|500", "Aluguel|500|20/01/2024|Não pago|Aluguel|Repetido Mensalmente",
                "Casa|120", "Agua|40|10/01/2024|Não pago|Casa|", "Luz|80|05/01/2024|Pago|Casa|",
                "Comida|12.5", "Pao|12.5|05/01/2024|Não pago|Comida|"), ler(arquivo));

        Listas.receitasDoMes();
        ListaReceitasActivity receitas = Listas.abrir(ListaReceitasActivity.class, Listas.dia(15, 2));
        // Income is opened on February, so only Fora is exported. The permission granted above
        // still holds, so this export runs straight from the menu.
        shadowOf(receitas).clickMenuItem(R.id.exportar_receita);
        assertEquals(asList("Descrição|Valor|Data|Situação|Categoria|Repetição", "Vendas|5", "Fora|5|05/02/2024|Não recebido|Vendas|"),
                ler(new File(Environment.getExternalStorageDirectory(), "receitas.xls")));
    }

    /**
     * Reads the first sheet into one string per row, joining the cell contents with '|'. A row
     * with fewer cells, such as a group's name and total, gives fewer fields.
     */
    static List<String> ler(File arquivo) throws Exception {
        Workbook workbook = Workbook.getWorkbook(arquivo);
        Sheet sheet = workbook.getSheet(0);
        List<String> linhas = new ArrayList<>();
        for (int i = 0; i < sheet.getRows(); i++) {
            linhas.add(Arrays.stream(sheet.getRow(i)).map(Cell::getContents).collect(Collectors.joining("|")));
        }
        workbook.close();
        return linhas;
    }
}
