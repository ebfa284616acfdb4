package medida.na.gasto.gastonamedida.broadcastreceiver

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import java.util.Calendar

import medida.na.gasto.gastonamedida.activity.CadastroGastoActivity
import medida.na.gasto.gastonamedida.activity.CadastroOperacaoAutomaticaActivity

/**
 * Registers and cancels the app's daily alarms. Each alarm is a broadcast of its action to this
 * app's own receivers, kept apart by the request code.
 */
object UtilBroadcast {

    fun registareBroadcastGastoDia(hora: Calendar, context: Context, id: Int) {
        registrar(hora, context, CadastroGastoActivity.BROADCAST_RECEIVER_GASTOS_DIA, id)
    }

    fun desativarLembreteBroadcast(id: Int, context: Context) {
        cancelar(context, CadastroGastoActivity.BROADCAST_RECEIVER_GASTOS_DIA, id)
    }

    fun registareBroadcastOperAutomaticas(hora: Calendar, context: Context, id: Int) {
        registrar(hora, context, CadastroOperacaoAutomaticaActivity.BROADCAST_RECEIVER_OPERACOES_AUTOMATICAS, id)
    }

    fun desativarOperacoesBroadcast(id: Int, context: Context) {
        cancelar(context, CadastroOperacaoAutomaticaActivity.BROADCAST_RECEIVER_OPERACOES_AUTOMATICAS, id)
    }

    /**
     * True when an alarm for the intent's action and this request code is registered.
     */
    fun isBroadCastAtivo(context: Context, intent: Intent, id: Int): Boolean {
        intent.setPackage(context.packageName)
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_NO_CREATE) != null
    }

    private fun registrar(hora: Calendar, context: Context, acao: String, id: Int) {
        val pendingIntent = PendingIntent.getBroadcast(context, id, Intent(acao).setPackage(context.packageName), PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, hora.timeInMillis, AlarmManager.INTERVAL_DAY, pendingIntent)
    }

    private fun cancelar(context: Context, acao: String, id: Int) {
        val pendingIntent = PendingIntent.getBroadcast(context, id, Intent(acao).setPackage(context.packageName), PendingIntent.FLAG_NO_CREATE)
        if (pendingIntent != null) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(pendingIntent)
            pendingIntent.cancel()
        }
    }
}
