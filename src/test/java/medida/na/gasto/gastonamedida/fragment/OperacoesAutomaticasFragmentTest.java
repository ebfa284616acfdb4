package medida.na.gasto.gastonamedida.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormatSymbols;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.activity.CadastroOperacaoAutomaticaActivity;
import medida.na.gasto.gastonamedida.activity.PrincipalActivity;
import medida.na.gasto.gastonamedida.negocio.OperacaoAutomaticaNegocio;
import medida.na.gasto.gastonamedida.persistencia.GastoNaMedidaDataHelper;
import medida.na.gasto.gastonamedida.util.UtilDatas;

@RunWith(RobolectricTestRunner.class)
public class OperacoesAutomaticasFragmentTest {

    private PrincipalActivity activity;
    private RecyclerView lista;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void cadastraListaEditaEExcluiOperacoes() {
        // left before its load ends: the load draws nothing on the list that is gone
        List<Runnable> carregamentos = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(carregamentos::add);
        abrirLista();
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        carregamentos.forEach(Runnable::run);
        shadowOf(getMainLooper()).idle();

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        abrirLista();
        assertEquals(0, lista.getAdapter().getItemCount());

        activity.findViewById(R.id.fabNovaOperacaoAutomatica).performClick();
        Intent novo = shadowOf(activity).getNextStartedActivity();
        CadastroOperacaoAutomaticaActivity form = abrirForm(novo);
        shadowOf(form).clickMenuItem(R.id.gravar);
        assertEquals("Valor incorreto", ((EditText) form.findViewById(R.id.editValor)).getError().toString());
        ((EditText) form.findViewById(R.id.editValor)).setText("15000");
        shadowOf(form).clickMenuItem(R.id.gravar);
        assertEquals("Preencha a descrição", ((TextInputLayout) form.findViewById(R.id.inputDescricao)).getError().toString());
        ((EditText) form.findViewById(R.id.textDescricao)).setText("Aluguel");
        form.findViewById(R.id.tb_button_pago_nao_pago).performClick();
        escolher(form, R.id.spinnerDiaRegistrarOperacao, 4);
        salvar(form, novo, "Gasto fixo gravado");

        activity.findViewById(R.id.fabNovaOperacaoAutomatica).performClick();
        novo = shadowOf(activity).getNextStartedActivity();
        form = abrirForm(novo);
        form.findViewById(R.id.checkReceita).performClick();
        shadowOf(getMainLooper()).idle();
        form.findViewById(R.id.buttonNewCategoria).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.ed_descricao_categoria)).setText("Freelas");
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Spinner categorias = form.findViewById(R.id.spinner_categoria);
        for (int i = 0; i < categorias.getCount(); i++) {
            if ("Freelas".equals(categorias.getItemAtPosition(i).toString())) escolher(form, R.id.spinner_categoria, i);
        }
        ((EditText) form.findViewById(R.id.editValor)).setText("250000");
        ((EditText) form.findViewById(R.id.textDescricao)).setText("Projeto");
        escolher(form, R.id.spinnerPeridiocidade, 1);
        escolher(form, R.id.spinnerDiaRegistrarOperacao, 1);
        salvar(form, novo, "Receita fixa gravada");

        assertEquals(2, lista.getChildCount());
        assertLinha(0, "Aluguel", "R$ 150,00", "Efetivado no dia 5 de cada mês: Pago");
        assertLinha(1, "Projeto", "R$ 2.500,00", "Efetivado toda " + new DateFormatSymbols().getWeekdays()[Calendar.MONDAY] + " de cada semana: Recebido");
        assertEquals(1, contar("select count(*) from operacaoAutomatica o join categoriaReceita c on c._id = o.idCategoria"
                + " where c.descricao = 'Freelas' and o.tipoOperacao = 'RECEITA' and o.peridiocidadeOperacao = 'Semanal'"));

        lista.getChildAt(0).findViewById(R.id.buttonEditar).performClick();
        Intent editar = shadowOf(activity).getNextStartedActivity();
        form = abrirForm(editar);
        assertEquals("R$ 150,00", ((EditText) form.findViewById(R.id.editValor)).getText().toString());
        ((EditText) form.findViewById(R.id.textDescricao)).setText("Aluguel e condomínio");
        form.findViewById(R.id.tb_button_pago_nao_pago).performClick();
        salvar(form, editar, "Gasto fixo alterado");
        assertLinha(0, "Aluguel e condomínio", "R$ 150,00", "Efetivado no dia 5 de cada mês: Não pago");

        // the toggle of an income takes the income's labels: one tap turns "Recebido" off
        lista.getChildAt(1).findViewById(R.id.buttonEditar).performClick();
        form = abrirForm(shadowOf(activity).getNextStartedActivity());
        form.findViewById(R.id.tb_button_pago_nao_pago).performClick();
        assertEquals("Não recebido", ((TextView) form.findViewById(R.id.tb_button_pago_nao_pago)).getText().toString());

        lista.getChildAt(1).findViewById(R.id.buttonDeletar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Receita fixa excluída",
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        assertEquals(1, lista.getAdapter().getItemCount());
        assertEquals(1, contar("select count(*) from operacaoAutomatica where descricaoOperacao = 'Aluguel e condomínio'"));
        assertEquals(1, contar("select count(*) from operacaoAutomatica"));
    }

    /**
     * An expense operation already registered today, once edited, must not be due again today.
     */
    @Test
    public void gastoFixoEditadoNaoVoltaAFicarPendenteNoDia() throws Exception {
        String hoje = UtilDatas.converteDataString(Calendar.getInstance());
        new GastoNaMedidaDataHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "insert into operacaoAutomatica (tipoOperacao, dataCriacaoOp, diaResgistrarOpeacao, peridiocidadeOperacao, operacaoAtiva,"
                        + " descricaoOperacao, idCategoria, valorOperacao, operacaoPagaRecebido, ultimoDiaOperacaoRegsitrada)"
                        + " values ('GASTO', '01/01/2025 00:00:00', ?, 'Mensal', 'SIM', 'Luz', 1, 80, 'N', ?)",
                new Object[]{Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1, hoje});
        abrirLista();
        lista.getChildAt(0).findViewById(R.id.buttonEditar).performClick();
        Intent editar = shadowOf(activity).getNextStartedActivity();
        CadastroOperacaoAutomaticaActivity form = abrirForm(editar);
        ((EditText) form.findViewById(R.id.textDescricao)).setText("Luz e gás");
        salvar(form, editar, "Gasto fixo alterado");

        assertEquals(1, contar("select count(*) from operacaoAutomatica where descricaoOperacao = 'Luz e gás'"
                + " and ultimoDiaOperacaoRegsitrada = ?", hoje));
        assertTrue(new OperacaoAutomaticaNegocio(activity).listarOperacoesARegistrarHoje().isEmpty());
    }

    private void abrirLista() {
        activity = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_operacoes_automaticas);
        shadowOf(getMainLooper()).idle();
        lista = activity.findViewById(R.id.recyclerOperacoesAutomaticas);
    }

    private CadastroOperacaoAutomaticaActivity abrirForm(Intent intent) {
        CadastroOperacaoAutomaticaActivity form = Robolectric.buildActivity(CadastroOperacaoAutomaticaActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return form;
    }

    private void escolher(CadastroOperacaoAutomaticaActivity form, int spinner, int posicao) {
        ((Spinner) form.findViewById(spinner)).setSelection(posicao);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Saves the form and hands its result back to the list, which reloads. */
    private void salvar(CadastroOperacaoAutomaticaActivity form, Intent intent, String mensagem) {
        shadowOf(form).clickMenuItem(R.id.gravar);
        assertEquals(mensagem, ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        shadowOf(activity).receiveResult(intent, shadowOf(form).getResultCode(), null);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void assertLinha(int posicao, String descricao, String valor, String detalhe) {
        android.view.View linha = lista.getChildAt(posicao);
        assertEquals(descricao, ((TextView) linha.findViewById(R.id.descOperacao)).getText().toString());
        assertEquals(valor, ((TextView) linha.findViewById(R.id.valor)).getText().toString());
        assertEquals(detalhe, ((TextView) linha.findViewById(R.id.descOperacaoDetalhe)).getText().toString());
    }

    private int contar(String sql, String... argumentos) {
        Cursor c = new GastoNaMedidaDataHelper(activity).getReadableDatabase().rawQuery(sql, argumentos);
        c.moveToFirst();
        return c.getInt(0);
    }
}
