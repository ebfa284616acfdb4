/*
 * Turns today's due automatic operations into real expenses or incomes and then posts a summary
 * notification. onCreate puts the service in the foreground. onHandleIntent asks
 * OperacaoAutomaticaNegocio for the operations to register today, stamps each one's expense or
 * income with the current date and saves it through GastoNegocio or ReceitaNegocio. It then marks
 * the operation as done for today. Only when at least one operation was processed does
 * gerarNotificacao build a stack opening PrincipalActivity, optionally under a login screen, with
 * texts that differ for one versus several operations.
 */
package medida.na.gasto.gastonamedida.service

import android.app.IntentService
import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder

import java.math.BigDecimal
import java.util.ArrayList
import java.util.Calendar
import java.util.Random

import medida.na.gasto.gastonamedida.R
import medida.na.gasto.gastonamedida.activity.LoginActivity
import medida.na.gasto.gastonamedida.activity.PrincipalActivity
import medida.na.gasto.gastonamedida.entidade.OperacaoAutomatica
import medida.na.gasto.gastonamedida.enums.EnumTipoOperacao
import medida.na.gasto.gastonamedida.negocio.GastoNegocio
import medida.na.gasto.gastonamedida.negocio.OperacaoAutomaticaNegocio
import medida.na.gasto.gastonamedida.negocio.ReceitaNegocio
import medida.na.gasto.gastonamedida.nofication.PushNotificationGerais
import medida.na.gasto.gastonamedida.util.Util
import medida.na.gasto.gastonamedida.util.UtilValores

class ServiceVerificarOperacoesAutomaticas : IntentService("ServiceVerificarOperacoesAutomaticas"){



    override fun onCreate() {
        super.onCreate()
        startForeground()
    }

    /**
     * A random Int times 100, wrapping on Int overflow; each service instance computes its own
     * value, so separate runs share an alert id only by chance.
     */
    private val NOTIFICATION_ID: Int = Random().nextInt() * 100

    private fun startForeground(){
        val notification: Notification = NotificationCompat.Builder(this, "gasto_na_medida_default_channel")
                .setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText("Verificando Operações do app")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build()
        // 1100 is the id of the ongoing foreground notification shown while operations are
        // processed.
        startForeground(1100, notification)
    }

    override fun onHandleIntent(intent: Intent?) {
        val negocioOperacao = OperacaoAutomaticaNegocio(applicationContext)
        try {
            val listOperacao = negocioOperacao.listarOperacoesARegistrarHoje()
            var registrou = false
            val negocioGasto = GastoNegocio(this)
            val negocioReceita = ReceitaNegocio(this)
            // Saving happens before marking each operation as done, so an exception from
            // incluirGastoSync or incluirReceitaSync leaves that operation unmarked and stops the
            // loop.
            for (oper in listOperacao){
                if (EnumTipoOperacao.GASTO == oper.tipoOperacao){
                    var gastoNovo = oper.gasto
                    gastoNovo.dataGasto = Calendar.getInstance()
                    negocioGasto.incluirGastoSync(oper.gasto)
                }else{
                    val receitaNova = oper.receita
                    receitaNova.data = Calendar.getInstance()
                    negocioReceita.incluirReceitaSync(oper.receita)
                }
                negocioOperacao.marcarOperacaoComoEfetivadaHoje(oper)
                registrou = true
            }

            // registrou becomes true only if the loop ran at least once, which guarantees
            // gerarNotificacao gets a non-empty list and itens[0] is valid there.
            if (registrou){
                gerarNotificacao(listOperacao)
            }

        }catch (e: Exception){
            // Failures are only logged; operations saved and marked before the failure stay that
            // way, and no notification is posted.
            Log.d("ServiceVerificarOper", e.message)
        }
    }

    private fun gerarNotificacao(itens: ArrayList<OperacaoAutomatica>){
        val inboxStyle = NotificationCompat.InboxStyle()


        val builder = TaskStackBuilder.create(this)
        val mainIntent = Intent(applicationContext, PrincipalActivity::class.java)
        builder.addNextIntent(mainIntent)
        // With login required, LoginActivity sits on top of PrincipalActivity and is shown first
        // when the notification is tapped.
        if (Util.verificarUsarLogin(this)) {
            val intent = Intent(applicationContext, LoginActivity::class.java)
            intent.putExtra("LOCAL_CHAMADA_LOGIN",2)
            builder.addNextIntent(intent)
        }
        val pendingIntent: PendingIntent = builder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT)
        val tituloNotificacao = "${itens.size} ${getString(R.string.fixas_registradas_hoje)}"
        var conteudoNotificacao = ""
        var textoTela = "${itens.size} ${getString(R.string.fixas_registradas_hoje)}"
        // BigDecimal.ONE.toInt() is 1, so two or more items use the count summary. Exactly one
        // item instead puts into textoTela the count, the resource text, a line break, then value
        // and description, e.g. "1" + label + "\n" + value + " " + description.
        if (itens.size > BigDecimal.ONE.toInt()){
            inboxStyle.setBigContentTitle("${itens.size} ${getString(R.string.fixas_registradas_hoje)}")
            conteudoNotificacao = "${itens.size} ${getString(R.string.fixas_registradas_hoje)}"
        }else {
            if (EnumTipoOperacao.GASTO == itens[0].tipoOperacao){
                textoTela = "${itens.size}${getString(R.string.oper_fixa_registrada)}\n${UtilValores.converteBigDecimalString(itens[0].gasto.valor)} ${itens[0].gasto.descricao}"
            }else{
                textoTela = "${itens.size}${getString(R.string.oper_fixa_registrada)}\n${UtilValores.converteBigDecimalString(itens[0].receita.valor)} ${itens[0].receita.descricao}"
            }
        }

        // Every operation adds its description as an inbox line, in the single-item case too.
        for (oper in itens){
            if (EnumTipoOperacao.GASTO == oper.tipoOperacao){
                val textoInbox = oper.gasto.descricao
                inboxStyle.addLine(textoInbox)
            }else{
                val textoInbox = oper.receita.descricao
                inboxStyle.addLine(textoInbox)
            }

        }

        val color: Int = R.color.colorPrimary
        // The title is the count text, conteudoNotificacao is empty for a single item, and
        // textoTela goes in the third slot, where the daily-alert services pass their long text.
        PushNotificationGerais.showNotification(this, tituloNotificacao, conteudoNotificacao, textoTela, pendingIntent, inboxStyle, NOTIFICATION_ID, color)
    }


}
