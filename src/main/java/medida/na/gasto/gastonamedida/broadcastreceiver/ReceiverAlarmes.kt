package medida.na.gasto.gastonamedida.broadcastreceiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat

import medida.na.gasto.gastonamedida.activity.CadastroGastoActivity
import medida.na.gasto.gastonamedida.activity.CadastroOperacaoAutomaticaActivity
import medida.na.gasto.gastonamedida.service.ServiceBootLoader
import medida.na.gasto.gastonamedida.service.ServiceVerificarGastosVencidosNodia
import medida.na.gasto.gastonamedida.service.ServiceVerificarOperacoesAutomaticas
import medida.na.gasto.gastonamedida.service.ServiceVerificarReceitasVencidasNodia

/**
 * Starts the service of each broadcast: the boot re-arms the alarms, the daily alarm checks the
 * day's expenses and incomes, the operations alarm registers the automatic operations.
 */
class ReceiverAlarmes : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_BOOT_COMPLETED -> iniciar(context, ServiceBootLoader::class.java)
            CadastroGastoActivity.BROADCAST_RECEIVER_GASTOS_DIA -> {
                iniciar(context, ServiceVerificarGastosVencidosNodia::class.java)
                iniciar(context, ServiceVerificarReceitasVencidasNodia::class.java)
            }
            CadastroOperacaoAutomaticaActivity.BROADCAST_RECEIVER_OPERACOES_AUTOMATICAS ->
                iniciar(context, ServiceVerificarOperacoesAutomaticas::class.java)
        }
    }

    private fun iniciar(context: Context, servico: Class<*>) {
        ContextCompat.startForegroundService(context, Intent(context, servico))
    }
}
