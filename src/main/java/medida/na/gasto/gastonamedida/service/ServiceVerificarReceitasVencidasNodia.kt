/*
 * Checks whether any incomes dated today are still flagged not received and, if so, posts one
 * alert notification. onCreate puts the service in the foreground. onHandleIntent queries
 * ReceitaDao with the current Calendar and ReceitaRecebida.N, and a non-empty result goes to
 * gerarNotificacao. That method builds a TaskStackBuilder back stack and texts that depend on
 * whether there is exactly one income or several, then hands them to PushNotificationGerais. No
 * login screen is added to these stacks.
 */
package medida.na.gasto.gastonamedida.service

import android.app.IntentService
import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.util.Log
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder

import java.util.Calendar

import medida.na.gasto.gastonamedida.R
import medida.na.gasto.gastonamedida.activity.CadastroReceitaActivity
import medida.na.gasto.gastonamedida.activity.ListaReceitasActivity
import medida.na.gasto.gastonamedida.activity.PrincipalActivity
import medida.na.gasto.gastonamedida.entidade.Receita
import medida.na.gasto.gastonamedida.enums.ReceitaRecebida
import medida.na.gasto.gastonamedida.nofication.PushNotificationGerais
import medida.na.gasto.gastonamedida.persistencia.ReceitaDao
import medida.na.gasto.gastonamedida.util.UtilValores

class ServiceVerificarReceitasVencidasNodia : IntentService("ServiceVerificarReceitasVencidasNodia"){

    /**
     * Fixed id for the alert, distinct from the foreground id 1002.
     */
    private val NOTIFICATION_ID = 1001

    override fun onCreate() {
        super.onCreate()
        startForeground()
    }

    private fun startForeground(){
        val notification: Notification = NotificationCompat.Builder(this, "gasto_na_medida_default_channel")
                .setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText("Verificando Receitas do dia")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build()
        // 1002 is the id of the ongoing foreground notification; startForeground needs a non-zero
        // id.
        startForeground(1002, notification)
    }

    override fun onHandleIntent(intent: Intent?) {
        val receitaDAO = ReceitaDao(this)
        try {
            // Uses the current moment and ReceitaRecebida.N; an empty result posts nothing.
            val receitas = receitaDAO.listarReceitasDoDia(Calendar.getInstance(), ReceitaRecebida.N)
            if (receitas.isNotEmpty()) {
                gerarNotificacao(receitas)
            }
        }catch (e: Exception){
            // On failure the message is shown in a toast and logged, and no alert notification is
            // posted.
            Toast.makeText(this, "Erro ${e.message}", Toast.LENGTH_LONG).show()
            Log.d("ServiceVerificarReceita", e.message)
        }
    }


    fun gerarNotificacao(receitaList: List<Receita>){
        var inboxStyle : NotificationCompat.InboxStyle? = null
        var pendingIntent: PendingIntent
        var textoTela = ""
        var textoSecundario = ""
        var longTextNotificacao = ""
        val builder = TaskStackBuilder.create(this)
        // A single income opens its edit screen; two or more open the day's list, since empty
        // lists never reach this method.
        if (receitaList.size == 1){
            val cadastroReceitaIntent = Intent(applicationContext, CadastroReceitaActivity::class.java)
            var data = Calendar.getInstance()
            cadastroReceitaIntent.putExtra("DATA", data)
            cadastroReceitaIntent.putExtra("EDITAR", receitaList[0])
            cadastroReceitaIntent.putExtra("idReceita", receitaList[0].id)

            val mainIntent = Intent(applicationContext, PrincipalActivity::class.java)
            val lista = Intent(applicationContext, ListaReceitasActivity::class.java)
            lista.putExtra("DATA", data)
            // The last intent added is shown first: tapping opens CadastroReceitaActivity, with
            // ListaReceitasActivity and PrincipalActivity behind it on Back.
            builder.addNextIntent(mainIntent)
            builder.addNextIntent(lista)
            builder.addNextIntent(cadastroReceitaIntent)
            // Request code 1 with FLAG_UPDATE_CURRENT lets an existing matching PendingIntent be
            // reused with these new extras.
            pendingIntent = builder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT)

            textoTela = getResources().getString(R.string.um_receita_nao_recebido )
            val valor = UtilValores.converteBigDecimalString(receitaList[0].valor)
            // With a single income the long text is value and description, inboxStyle stays null
            // and the secondary text stays empty.
            longTextNotificacao = "$valor ${receitaList[0].descricao}"
        }else {
            val listaReceitas = Intent(applicationContext, ListaReceitasActivity::class.java)
            val data = Calendar.getInstance()
            listaReceitas.putExtra("DATA", data)
            // Only the first income's id goes with the list screen.
            listaReceitas.putExtra("idReceita", receitaList[0].id)

            val mainIntent = Intent(applicationContext, PrincipalActivity::class.java)
            builder.addNextIntent(mainIntent)
            builder.addNextIntent(listaReceitas)
            pendingIntent = builder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT)
            inboxStyle = NotificationCompat.InboxStyle()
            // Heading, main text and secondary text are all the count plus the not-received label,
            // e.g. 2 followed by that resource text.
            inboxStyle.setBigContentTitle("${receitaList.size} ${getResources().getString(R.string.receitas_nao_receibdas)}")
            textoTela = "${receitaList.size} ${getResources().getString(R.string.receitas_nao_receibdas)}"
            textoSecundario = "${receitaList.size} ${getResources().getString(R.string.receitas_nao_receibdas)}"

            for ((index) in receitaList.withIndex()){
                val valor = UtilValores.converteBigDecimalString(receitaList[index].valor)
                val linha = "$valor ${receitaList[index].descricao}"
                // Each income appends value, space, description and a trailing space, so two items
                // give "v1 d1 v2 d2 ", and the same text becomes one inbox line.
                longTextNotificacao += "$linha "

                inboxStyle.addLine("$valor ${receitaList[index].descricao}")
            }
        }

        // The skyBlue color resource is passed for this alert; inboxStyle is null when there is
        // one income.
        PushNotificationGerais.showNotification(this, textoTela, textoSecundario, longTextNotificacao, pendingIntent, inboxStyle, NOTIFICATION_ID, R.color.skyBlue)
    }




}
