package medida.na.gasto.gastonamedida.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.activity.CadastroGastoActivity;
import medida.na.gasto.gastonamedida.activity.ListaGastosActivity;
import medida.na.gasto.gastonamedida.activity.ListaReceitasActivity;
import medida.na.gasto.gastonamedida.activity.LoginActivity;
import medida.na.gasto.gastonamedida.activity.PrincipalActivity;
import medida.na.gasto.gastonamedida.broadcastreceiver.UtilBroadcast;
import medida.na.gasto.gastonamedida.entidade.Gasto;
import medida.na.gasto.gastonamedida.entidade.OperacaoAutomatica;
import medida.na.gasto.gastonamedida.entidade.Receita;
import medida.na.gasto.gastonamedida.enums.EnumPeridiocidadeOperacao;
import medida.na.gasto.gastonamedida.enums.EnumSimNao;
import medida.na.gasto.gastonamedida.enums.EnumTipoOperacao;
import medida.na.gasto.gastonamedida.enums.GastoPago;
import medida.na.gasto.gastonamedida.enums.ReceitaRecebida;
import medida.na.gasto.gastonamedida.negocio.OperacaoAutomaticaNegocio;
import medida.na.gasto.gastonamedida.persistencia.GastoDao;
import medida.na.gasto.gastonamedida.persistencia.GastoNaMedidaDataHelper;
import medida.na.gasto.gastonamedida.persistencia.OperacaoAutomaticaDao;
import medida.na.gasto.gastonamedida.persistencia.ReceitaDao;

@RunWith(RobolectricTestRunner.class)
public class AlarmesServicosTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final Calendar hoje = Calendar.getInstance();

    /**
     * Delivers the broadcast of the alarm of this action, as AlarmManager would, and runs the
     * services the receiver starts; returns how many it started.
     */
    private int dispararAlarme(String acao) throws Exception {
        ShadowAlarmManager alarmes = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarme : alarmes.getScheduledAlarms()) {
            if (acao.equals(shadowOf(alarme.operation).getSavedIntent().getAction())) {
                entregar(shadowOf(alarme.operation).getSavedIntent());
            }
        }
        return executarServicosIniciados();
    }

    /**
     * To the receivers the manifest declares for the intent (the host does not deliver to them).
     */
    private void entregar(Intent intent) throws Exception {
        for (ResolveInfo receptor : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receptor.activityInfo.name).newInstance()).onReceive(context, intent);
        }
    }

    private int executarServicosIniciados() throws Exception {
        ShadowLooper.idleMainLooper();
        int servicos = 0;
        for (Intent intent; (intent = shadowOf(context).getNextStartedService()) != null; servicos++) {
            @SuppressWarnings("unchecked")
            Class<? extends IntentService> classe = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            IntentService servico = Robolectric.buildIntentService(classe, intent).create().get();
            classe.getDeclaredMethod("onHandleIntent", Intent.class).invoke(servico, intent);
        }
        return servicos;
    }

    private void gravarOperacoesDeHoje() throws Exception {
        Gasto gasto = new Gasto();
        gasto.setDescricao("Internet");
        gasto.setValor(new BigDecimal("99.90"));
        gasto.setGastoPago(GastoPago.N);
        gasto.getCategoria().setId(6);
        OperacaoAutomatica mensal = new OperacaoAutomatica(0, EnumTipoOperacao.GASTO, hoje.get(Calendar.DAY_OF_MONTH) - 1, EnumSimNao.SIM, gasto);
        mensal.setPeridiocidadeOperacao(EnumPeridiocidadeOperacao.MENSAL);
        Receita receita = new Receita();
        receita.setDescricao("Aula");
        receita.setValor(new BigDecimal("50.00"));
        receita.setReceitRecebida(ReceitaRecebida.S);
        receita.getCategoriaReceita().setId(3);
        OperacaoAutomatica semanal = new OperacaoAutomatica(0, EnumTipoOperacao.RECEITA, hoje.get(Calendar.DAY_OF_WEEK) - 1, EnumSimNao.SIM, receita);
        semanal.setPeridiocidadeOperacao(EnumPeridiocidadeOperacao.SEMANAL);
        OperacaoAutomaticaNegocio negocio = new OperacaoAutomaticaNegocio(context);
        negocio.gravarOperacaoAutomatica(mensal);
        negocio.gravarOperacaoAutomatica(semanal);
    }

    @Test
    public void alarmeDasOperacoesRegistraAsDeHojeUmaVezEAvisa() throws Exception {
        gravarOperacoesDeHoje();

        assertEquals(1, dispararAlarme("BROADCAST_RECEIVER_OPERACOES_AUTOMATICAS"));

        Gasto gasto = new GastoDao(context).listarGastosDoDia(hoje, GastoPago.N).get(0);
        assertEquals("Internet", gasto.getDescricao());
        assertEquals(hoje.get(Calendar.DAY_OF_YEAR), gasto.getDataGasto().get(Calendar.DAY_OF_YEAR));
        assertEquals("Aula", new ReceitaDao(context).listarReceitasDoDia(hoje, ReceitaRecebida.S).get(0).getDescricao());
        assertTrue(new OperacaoAutomaticaNegocio(context).listarOperacoesARegistrarHoje().isEmpty());
        // both lists close their cursors
        List<Cursor> cursores = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("GastoNaMedida.db").getPath(), (banco, driver, tabela, consulta) -> {
            cursores.add(new SQLiteCursor(driver, tabela, consulta));
            return cursores.get(cursores.size() - 1);
        }, SQLiteDatabase.OPEN_READWRITE);
        assertEquals(2, new OperacaoAutomaticaDao().listarOperacoes(db).size());
        new OperacaoAutomaticaDao().listarOperacoesARegistrarHoje(db, hoje, "", false);
        db.close();
        assertEquals(2, cursores.size());
        for (Cursor cursor : cursores) {
            assertTrue(cursor.isClosed());
        }
        assertEquals("2 " + context.getString(R.string.fixas_registradas_hoje), titulos().get(0));

        // a second run the same day registers nothing more
        dispararAlarme("BROADCAST_RECEIVER_OPERACOES_AUTOMATICAS");
        assertEquals(1, new GastoDao(context).listarGastosDoDia(hoje, GastoPago.N).size());
        assertEquals(1, new ReceitaDao(context).listarReceitasDoDia(hoje, ReceitaRecebida.S).size());
        assertEquals(1, titulos().size());
    }

    /**
     * Titles of the notifications posted, the services' own foreground one left out.
     */
    private List<String> titulos() {
        List<String> titulos = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (n.extras.getString(Notification.EXTRA_TITLE) != null) {
                titulos.add(n.extras.getString(Notification.EXTRA_TITLE));
            }
        }
        return titulos;
    }

    private Gasto gasto(String descricao) throws Exception {
        Gasto gasto = new Gasto();
        gasto.setDescricao(descricao);
        gasto.setValor(new BigDecimal("10.00"));
        gasto.setGastoPago(GastoPago.N);
        gasto.getCategoria().setId(1);
        gasto.setId(new GastoDao(context).incluir(gasto));
        return gasto;
    }

    /**
     * The activities a tap on the notification opens, the last one on top.
     */
    private Intent[] aoTocar(int id) {
        Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        return shadowOf(n.contentIntent).getSavedIntents();
    }

    @Test
    public void avisoDiarioListaOsGastosDoDiaEAbreAListaDepoisDaSenha() throws Exception {
        dispararAlarme("BROADCAST_RECEIVER_GASTOS_DIA");
        assertTrue(titulos().isEmpty());

        gasto("Luz");
        gasto("Agua");
        context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit().putBoolean(context.getString(R.string.usa_senha_login), true).commit();

        assertEquals(2, dispararAlarme("BROADCAST_RECEIVER_GASTOS_DIA"));

        Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000);
        assertEquals("2 " + context.getString(R.string.gastos_nao_pagos), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
        Intent[] pilha = aoTocar(1000);
        assertEquals(PrincipalActivity.class.getName(), pilha[0].getComponent().getClassName());
        assertEquals(ListaGastosActivity.class.getName(), pilha[1].getComponent().getClassName());
        assertTrue(pilha[1].getLongExtra("ID_GASTO", 0) > 0);
        assertEquals(hoje.get(Calendar.MONTH), ((Calendar) pilha[1].getSerializableExtra("DATA")).get(Calendar.MONTH));
        assertEquals(LoginActivity.class.getName(), pilha[2].getComponent().getClassName());
        assertEquals(2, pilha[2].getIntExtra("LOCAL_CHAMADA_LOGIN", 0));
        // past that login, the main screen beneath does not ask again
        assertNull(shadowOf(Robolectric.buildActivity(PrincipalActivity.class, pilha[0]).setup().get()).getNextStartedActivity());
    }

    @Test
    public void umGastoAbreSeuFormularioEAsReceitasTemSeuAviso() throws Exception {
        gasto("Luz");
        Receita receita = new Receita();
        receita.setDescricao("Aluguel recebido");
        receita.setValor(new BigDecimal("700.00"));
        receita.setReceitRecebida(ReceitaRecebida.N);
        receita.setData(Calendar.getInstance());
        receita.getCategoriaReceita().setId(1);
        new ReceitaDao(context).incluir(receita);

        dispararAlarme("BROADCAST_RECEIVER_GASTOS_DIA");

        Intent[] pilha = aoTocar(1000);
        assertEquals(CadastroGastoActivity.class.getName(), pilha[2].getComponent().getClassName());
        CadastroGastoActivity formulario = Robolectric.buildActivity(CadastroGastoActivity.class, pilha[2]).setup().get();
        assertEquals("Luz", ((TextView) formulario.findViewById(R.id.tv_descricao)).getText().toString());
        assertTrue(titulos().contains(context.getString(R.string.um_gasto_nao_pago)));
        assertTrue(titulos().contains(context.getString(R.string.um_receita_nao_recebido)));
        assertEquals(ListaReceitasActivity.class.getName(), aoTocar(1001)[1].getComponent().getClassName());
    }

    @Test
    public void bootArmaDeNovoOsAlarmes() throws Exception {
        gravarOperacoesDeHoje();
        UtilBroadcast.INSTANCE.desativarLembreteBroadcast(1, context);
        UtilBroadcast.INSTANCE.desativarOperacoesBroadcast(2, context);
        assertFalse(UtilBroadcast.INSTANCE.isBroadCastAtivo(context, new Intent("BROADCAST_RECEIVER_GASTOS_DIA"), 1));

        entregar(new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(1, executarServicosIniciados());
        assertTrue(UtilBroadcast.INSTANCE.isBroadCastAtivo(context, new Intent("BROADCAST_RECEIVER_GASTOS_DIA"), 1));
        assertTrue(UtilBroadcast.INSTANCE.isBroadCastAtivo(context, new Intent("BROADCAST_RECEIVER_OPERACOES_AUTOMATICAS"), 2));

        // with no daily-notice time saved, the operations' alarm is still armed again
        SQLiteDatabase db = new GastoNaMedidaDataHelper(context).getWritableDatabase();
        db.delete("horarioNotificacaoGastos", null, null);
        db.close();
        UtilBroadcast.INSTANCE.desativarOperacoesBroadcast(2, context);
        entregar(new Intent(Intent.ACTION_BOOT_COMPLETED));
        executarServicosIniciados();
        assertTrue(UtilBroadcast.INSTANCE.isBroadCastAtivo(context, new Intent("BROADCAST_RECEIVER_OPERACOES_AUTOMATICAS"), 2));
    }
}
