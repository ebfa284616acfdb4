/*
 * Checks the main screen under Robolectric: its month pager and the summary page for the current
 * month, with its totals, balances and due lists. It also checks the menu items and buttons that
 * lead to settings, the lists, the forms, the annual chart and another year. Data is dated
 * relative to the real clock, so expected days and months are worked out from hoje at run time.
 * The visible summary page is found through the fragment tags the pager uses, and it is reloaded
 * by calling its onResume after the database or preferences change.
 */
package medida.na.gasto.gastonamedida.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.math.BigDecimal;
import java.util.Calendar;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.broadcastreceiver.UtilBroadcast;
import medida.na.gasto.gastonamedida.entidade.Gasto;
import medida.na.gasto.gastonamedida.entidade.Receita;
import medida.na.gasto.gastonamedida.enums.EnumAtivoSimNao;
import medida.na.gasto.gastonamedida.enums.GastoPago;
import medida.na.gasto.gastonamedida.enums.ReceitaRecebida;
import medida.na.gasto.gastonamedida.fragment.ConfiguracoesFragment;
import medida.na.gasto.gastonamedida.fragment.ResumoFragment;
import medida.na.gasto.gastonamedida.persistencia.GastoDao;
import medida.na.gasto.gastonamedida.persistencia.ReceitaDao;
import medida.na.gasto.gastonamedida.persistencia.SaldoDaViradaMesDaoSqlite;
import medida.na.gasto.gastonamedida.util.UtilDatas;

@RunWith(RobolectricTestRunner.class)
public class PrincipalActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is made. JUnit makes one instance per test, so each test
     * gets its own today.
     */
    private final Calendar hoje = Calendar.getInstance();

    @Before
    public void iniciar() {
        // Hands UtilDatas the current moment before each test, so the app's idea of now agrees
        // with hoje.
        UtilDatas.setDataSistemaRoot(Calendar.getInstance());
    }

    @Test
    public void abreNoLauncherComOsDozeMesesEOMesAtual() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher entry resolves to PrincipalActivity.
        assertEquals(PrincipalActivity.class.getName(), launcher.getComponent().getClassName());

        PrincipalActivity activity = Robolectric.buildActivity(PrincipalActivity.class, launcher).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // One tab per month, with the pager on the current month's index, which is 0-based like
        // Calendar.MONTH.
        assertEquals(12, tabs.getTabCount());
        assertEquals(hoje.get(Calendar.MONTH), ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(UtilBroadcast.INSTANCE.isBroadCastAtivo(context, new Intent("BROADCAST_RECEIVER_OPERACOES_AUTOMATICAS"), 2));
    }

    /**
     * Two months ago: 999 paid, 1 unpaid. Last month: 1000 received, 300 paid, 200 unpaid. This
     * month: 500 received, 100 to receive, 100 paid on the 1st, 20 unpaid on the 1st, 50 unpaid
     * today.
     */
    private void inserirDados() throws Exception {
        // Month arithmetic from the 10th rolls back over a year end, for example from January to
        // November of the previous year, without any day overflow.
        Calendar doisMeses = data(hoje.get(Calendar.YEAR), hoje.get(Calendar.MONTH), 10);
        doisMeses.add(Calendar.MONTH, -2);
        Calendar mesPassado = data(hoje.get(Calendar.YEAR), hoje.get(Calendar.MONTH), 10);
        mesPassado.add(Calendar.MONTH, -1);
        Calendar primeiro = data(hoje.get(Calendar.YEAR), hoje.get(Calendar.MONTH), 1);
        gasto("Antigo", 999, doisMeses, GastoPago.S);
        gasto("Antigo a pagar", 1, doisMeses, GastoPago.N);
        receita("Salario", 1000, mesPassado, ReceitaRecebida.S);
        gasto("Aluguel", 300, mesPassado, GastoPago.S);
        gasto("Mercado", 200, mesPassado, GastoPago.N);
        receita("Salario", 500, primeiro, ReceitaRecebida.S);
        receita("Venda", 100, primeiro, ReceitaRecebida.N);
        gasto("Gasolina", 100, primeiro, GastoPago.S);
        gasto("Agua", 20, primeiro, GastoPago.N);
        // Luz is dated today, so it is due but never overdue.
        gasto("Luz", 50, Calendar.getInstance(), GastoPago.N);
    }

    @Test
    public void resumoDoMesMostraTotaisEOSaldoComoAsConfiguracoesDizem() throws Exception {
        inserirDados();
        PrincipalActivity activity = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        View pagina = paginaVisivel(activity).getView();

        // This month's figures: Gasolina paid 100; Agua 20 + Luz 50 = 70 unpaid; 500 received and
        // 100 still to receive.
        assertEquals("R$ 100,00", texto(pagina, R.id.textGastosPagos));
        assertEquals("R$ 70,00", texto(pagina, R.id.textGastosNaoPagos));
        assertEquals("R$ 500,00", texto(pagina, R.id.textReceitasRecebidas));
        assertEquals("R$ 100,00", texto(pagina, R.id.textReceitasAReceber));
        // confirmed values only, with the balance carried from every month before: -999 + 700
        assertEquals("-R$ 299,00", texto(pagina, R.id.textSaldoAnterior));
        // The balance is the carried -299 plus the 500 received minus the 100 paid, which gives
        // 101.
        assertEquals("R$ 101,00", texto(pagina, R.id.textSaldo));
        // the 1st's unpaid expense is overdue unless today is the 1st
        int atrasados = hoje.get(Calendar.DAY_OF_MONTH) > 1 ? 1 : 0;
        // A non-empty list counts one item more than its entries, and an empty one counts 0. After
        // the 1st, Luz alone is due (2) and Agua is overdue (2); on the 1st both are due (3) and
        // none is overdue. Venda to receive gives 2.
        assertEquals(2 - atrasados + 1, ((RecyclerView) pagina.findViewById(R.id.rvGastosApagar)).getAdapter().getItemCount());
        assertEquals(atrasados == 1 ? 2 : 0, ((RecyclerView) pagina.findViewById(R.id.rvGastosAtrasados)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) pagina.findViewById(R.id.rvReceitasAReceber)).getAdapter().getItemCount());

        // forecast: the settings screen writes the mode and asks for the kept balances to be redone
        context.getSharedPreferences(context.getString(R.string.chave_modo_calculo_saldo), Context.MODE_PRIVATE).edit()
                .putInt(context.getString(R.string.tipo_calcula_saldo), 1)
                .putBoolean(context.getString(R.string.chave_indica_alteracao_tipo_calculo_saldo), true).commit();
        // In forecast mode, unpaid and unreceived amounts count too. Before this month that is
        // -999 - 1 + 1000 - 300 - 200 = -500, and this month adds 500 + 100 - 100 - 70, which
        // gives -70.
        pagina = recriarPagina(activity);
        assertEquals("-R$ 500,00", texto(pagina, R.id.textSaldoAnterior));
        assertEquals("-R$ 70,00", texto(pagina, R.id.textSaldo));

        // With no kept balance, the carried line is hidden and only this month counts, still in
        // forecast mode: 600 - 170 = 430.
        new SaldoDaViradaMesDaoSqlite(context).alterarParametroManterSaldo(EnumAtivoSimNao.NAO);
        pagina = recriarPagina(activity);
        assertEquals(View.GONE, pagina.findViewById(R.id.linearSaldoAnterior).getVisibility());
        assertEquals("R$ 430,00", texto(pagina, R.id.textSaldo));
    }

    @Test
    public void botaoPagarMarcaOGastoPagoEOMesMostraOsNovosTotais() throws Exception {
        gasto("Luz", 50, Calendar.getInstance(), GastoPago.N);
        PrincipalActivity activity = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        View pagina = paginaVisivel(activity).getView();
        RecyclerView aPagar = pagina.findViewById(R.id.rvGastosApagar);
        // measure(0, 0) measures with an unspecified size; the 1000 × 1000 layout then turns the
        // entries into children.
        aPagar.measure(0, 0);
        aPagar.layout(0, 0, 1000, 1000);

        // Child 1, not 0, is tapped to pay Luz, the list's only entry.
        aPagar.getChildAt(1).findViewById(R.id.buttonPagar).performClick();

        // The expense is stored as paid, 50 moves from unpaid to paid on the page, and the due
        // list empties.
        assertEquals(GastoPago.S, new GastoDao(context).listarGastosDoDia(Calendar.getInstance(), GastoPago.S).get(0).getGastoPago());
        assertEquals("R$ 50,00", texto(pagina, R.id.textGastosPagos));
        assertEquals("R$ 0,00", texto(pagina, R.id.textGastosNaoPagos));
        assertEquals(0, aPagar.getAdapter().getItemCount());
    }

    @Test
    public void toqueNaLinhaAbreOFormularioEOResumoMostraOQueFoiGravado() throws Exception {
        gasto("Luz", 50, Calendar.getInstance(), GastoPago.N);
        receita("Venda", 100, Calendar.getInstance(), ReceitaRecebida.N);
        ActivityController<PrincipalActivity> controller = Robolectric.buildActivity(PrincipalActivity.class).setup();
        View pagina = paginaVisivel(controller.get()).getView();

        // Tapping a row opens that entry's form, with the entry itself as the EDITAR extra.
        Intent formulario = tocarLinha(pagina, R.id.rvReceitasAReceber, R.id.relative_item_receita);
        assertEquals(CadastroReceitaActivity.class.getName(), formulario.getComponent().getClassName());
        assertEquals("Venda", ((Receita) formulario.getSerializableExtra("EDITAR")).getDescricao());

        formulario = tocarLinha(pagina, R.id.rvGastosApagar, R.id.relative_item_gasto);
        assertEquals(CadastroGastoActivity.class.getName(), formulario.getComponent().getClassName());
        // From here on, the form's AsyncTask work runs inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity cadastro = CadastroGastoActivityTest.form(formulario);
        CadastroGastoActivityTest.preencher(cadastro, "7000", "Luz", "");
        // No list opened the form, so no result is delivered. The page shows the saved 70,00 only
        // after the pause and resume make it reload.
        Listas.gravar(cadastro, null, null);
        controller.pause().resume();
        assertEquals("R$ 70,00", texto(pagina, R.id.textGastosNaoPagos));
    }

    /**
     * Lays out a page list so that it has row children, then taps the container inside child 1,
     * the first entry. It returns the next activity the application recorded as started.
     */
    private Intent tocarLinha(View pagina, int lista, int linha) {
        RecyclerView rv = pagina.findViewById(lista);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        rv.getChildAt(1).findViewById(linha).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void menuTrocaOPagerPelaTelaEVoltarTrazOPagerEOsBotoesAbremAsListasDoMes() {
        PrincipalActivity activity = Robolectric.buildActivity(PrincipalActivity.class).setup().get();

        // Settings takes over the main container and hides the tabs; back brings the tabs back.
        shadowOf(activity).clickMenuItem(R.id.menu_configuracoes);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_principal) instanceof ConfiguracoesFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.tabLayout).getVisibility());

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabLayout).getVisibility());
        ResumoFragment pagina = paginaVisivel(activity);

        pagina.getView().findViewById(R.id.buttonVerGastos).performClick();
        Intent lista = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListaGastosActivity.class.getName(), lista.getComponent().getClassName());
        // The expense list opens for the month of the page shown.
        assertEquals(pagina.getDataAtual(), lista.getSerializableExtra("DATA"));
        pagina.getView().findViewById(R.id.buttonVerReceitas).performClick();
        assertEquals(ListaReceitasActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the annual chart gets the visible page's month, whatever page object the adapter holds
        shadowOf(activity).clickMenuItem(R.id.menu_grafico_anual);
        assertEquals(pagina.getDataAtual(), shadowOf(activity).getNextStartedActivity().getSerializableExtra(GraficoGastosReceitasAnuaisActivity.ARG_PARAM1));
    }

    @Test
    public void escolhaDoAnoMostraOsMesesDoOutroAno() throws Exception {
        // Data in two years, two years ago and this year, gives two choices in the year dialog.
        // Choice 0 is the older year, and its pager opens on December.
        gasto("Antigo", 10, data(hoje.get(Calendar.YEAR) - 2, Calendar.MARCH, 5), GastoPago.S);
        gasto("Luz", 50, Calendar.getInstance(), GastoPago.N);
        PrincipalActivity activity = Robolectric.buildActivity(PrincipalActivity.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.menu_escolher_ano);
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialogo.getListView().getCount());
        shadowOf(dialogo.getListView()).performItemClick(0);
        ShadowLooper.idleMainLooper();

        ResumoFragment pagina = paginaVisivel(activity);
        assertEquals(hoje.get(Calendar.YEAR) - 2, pagina.getDataAtual().get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, pagina.getDataAtual().get(Calendar.MONTH));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabLayout).getVisibility());
    }

    /**
     * The page the pager shows; after back the pager shows the pages it kept, not its adapter's.
     */
    private ResumoFragment paginaVisivel(PrincipalActivity activity) {
        // The pages are tagged 'android:switcher:<pager id>:<position>', as FragmentPagerAdapter
        // names its pages. The tag built from the current item therefore finds the shown page in
        // the PRINCIPAL fragment's child manager.
        ViewPager pager = activity.findViewById(R.id.viewPager);
        Fragment principal = activity.getSupportFragmentManager().findFragmentByTag("PRINCIPAL");
        return (ResumoFragment) principal.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
    }

    /**
     * Calls the page's onResume directly so it reloads, then returns the view the assertions read.
     */
    private View recriarPagina(PrincipalActivity activity) {
        Fragment pagina = paginaVisivel(activity);
        pagina.onResume();
        return pagina.getView();
    }

    private String texto(View pagina, int id) {
        return ((TextView) pagina.findViewById(id)).getText().toString();
    }

    /**
     * One second past midnight on the given day; mes is Calendar's 0-based month, and clear()
     * zeroes the milliseconds.
     */
    private Calendar data(int ano, int mes, int dia) {
        Calendar data = Calendar.getInstance();
        data.clear();
        data.set(ano, mes, dia, 0, 0, 1);
        return data;
    }

    /**
     * Saves an expense in category 1 through GastoDao, with the int amount as a whole BigDecimal.
     */
    private void gasto(String descricao, int valor, Calendar data, GastoPago pago) throws Exception {
        Gasto gasto = new Gasto();
        gasto.setDescricao(descricao);
        gasto.setValor(BigDecimal.valueOf(valor));
        gasto.setDataGasto(data);
        gasto.setGastoPago(pago);
        gasto.getCategoria().setId(1);
        new GastoDao(context).incluir(gasto);
    }

    /**
     * Saves an income entry in category 1 through ReceitaDao, with the int amount as a whole
     * BigDecimal.
     */
    private void receita(String descricao, int valor, Calendar data, ReceitaRecebida recebida) throws Exception {
        Receita receita = new Receita();
        receita.setDescricao(descricao);
        receita.setValor(BigDecimal.valueOf(valor));
        receita.setData(data);
        receita.setReceitRecebida(recebida);
        receita.getCategoriaReceita().setId(1);
        new ReceitaDao(context).incluir(receita);
    }
}
