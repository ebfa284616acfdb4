package medida.na.gasto.gastonamedida.service

import android.app.IntentService
import android.app.Notification
import android.content.Intent
import android.util.Log

import androidx.core.app.NotificationCompat

import java.math.BigDecimal

import medida.na.gasto.gastonamedida.R
import medida.na.gasto.gastonamedida.activity.CadastroGastoActivity
import medida.na.gasto.gastonamedida.broadcastreceiver.UtilBroadcast
import medida.na.gasto.gastonamedida.enums.EnumAtivoSimNao
import medida.na.gasto.gastonamedida.negocio.OperacaoAutomaticaNegocio
import medida.na.gasto.gastonamedida.persistencia.HorarioNotificacaoGastosDao

/**
 * Runs once per start intent on the IntentService worker thread and re-arms the daily
 * unpaid-expense alarm and the automatic-operation alarms.
 */
class ServiceBootLoader : IntentService("ServiceBootLoader") {

    override fun onCreate(){
        super.onCreate()
        // Promotes to foreground as soon as the service is created, before any intent is handled,
        // using id 1005 so it does not clash with the other services' ids.
        startForeground()
    }

    private fun startForeground(){
        val notification: Notification = NotificationCompat.Builder(this, "gasto_na_medida_default_channel")
                .setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText("Verificando Serviços do app")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build()
        startForeground(1005, notification)
    }

    override fun onHandleIntent(intent: Intent?) {
        val dao = HorarioNotificacaoGastosDao(applicationContext)
        val negocio = OperacaoAutomaticaNegocio(applicationContext)
        try {
            // buscar gives null when no schedule row exists; then only the daily notice is skipped.
            val horario = dao.buscar()
            //se o aviso de gastos nao pagos no dia esta ativado , registrar broadcast verificar gastos do dia
            if(horario != null && horario.ativoSimNao == EnumAtivoSimNao.SIM ){
                // Registered only when the daily notice is switched on; a disabled schedule leaves
                // any previous alarm as it is.
                UtilBroadcast.registareBroadcastGastoDia(horario.horarioNotificacao, applicationContext, CadastroGastoActivity.BROADCAST_ID_GASTOS_DIA)
            }

            //se houver alguma operacao automatica, verifica o alarme das operacoes
            if(negocio.listarOperacoes().size > BigDecimal.ZERO.toInt()){
                // Skipped when the operation list is empty; BigDecimal.ZERO.toInt() is just 0.
                negocio.verificaAtivoAlarmeOperacao()
            }

        }catch (e: Exception){
            // Every failure is only logged, so one bad step also skips the steps after it.
            Log.d("ServiceBootLoader", e.message)
        }
    }

}
