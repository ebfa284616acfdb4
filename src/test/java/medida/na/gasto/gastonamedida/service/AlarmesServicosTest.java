package medida.na.gasto.gastonamedida.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
    }
}
