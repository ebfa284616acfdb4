/*
 * Checks whether any expenses dated today are still flagged unpaid and, if so, posts one alert
 * notification. onCreate first puts the service in the foreground with its own ongoing
 * notification. onHandleIntent then queries GastoDao with the current Calendar and GastoPago.N,
 * and a non-empty result goes to gerarNotificacao. That method builds a TaskStackBuilder back
 * stack and texts whose shape depends on whether there is exactly one expense or several, then
 * hands them to PushNotificationGerais. Errors during the query or notification building are
 * caught and only logged.
 */
package medida.na.gasto.gastonamedida.service

import android.app.IntentService
import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder

import java.util.Calendar

import medida.na.gasto.gastonamedida.R
import medida.na.gasto.gastonamedida.activity.CadastroGastoActivity
import medida.na.gasto.gastonamedida.activity.ListaGastosActivity
import medida.na.gasto.gastonamedida.activity.LoginActivity
import medida.na.gasto.gastonamedida.activity.PrincipalActivity
import medida.na.gasto.gastonamedida.entidade.Gasto
import medida.na.gasto.gastonamedida.enums.GastoPago
import medida.na.gasto.gastonamedida.nofication.PushNotificationGerais
import medida.na.gasto.gastonamedida.persistencia.GastoDao
import medida.na.gasto.gastonamedida.util.Util
import medida.na.gasto.gastonamedida.util.UtilValores

class ServiceVerificarGastosVencidosNodia : IntentService("ServiceVerificarGastosVencidosNodia") {

    /**
     * Id handed to PushNotificationGerais for the alert; it is fixed across runs and differs from
     * the foreground id 1003.
     */
    private val NOTIFICATION_ID = 1000

    override fun onCreate() {
        super.onCreate()
        // onCreate runs before onHandleIntent, so the foreground notification is up before any
        // database work begins.
        startForeground()
    }


    private fun startForeground(){
        val notification: Notification = NotificationCompat.Builder(this, "gasto_na_medida_default_channel")
                .setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText("Verificando Gastos do dia")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build()
        // 1003 is the id of the ongoing foreground notification; startForeground needs a non-zero
        // id.
        startForeground(1003, notification)
    }

    override fun onHandleIntent(intent: Intent?) {
        val gastoDAO = GastoDao(this)
        try {
            // Queries with the current moment and GastoPago.N; an empty list means nothing is
            // shown.
            val gastos = gastoDAO.listarGastosDoDia(Calendar.getInstance(), GastoPago.N)
            if (gastos.isNotEmpty()){
                gerarNotificacao(gastos)
            }
        }catch (e: Exception){
            // Any failure is only logged at debug level, so the run ends without an alert
            // notification.
            Log.d("ServiceVerificarGastos", e.message)
        }
    }


    fun gerarNotificacao(gastoList: List<Gasto>){
        var inboxStyle : NotificationCompat.InboxStyle? = null
        var pendingIntent: PendingIntent
        var textoTela = ""
        var textoSecundario = ""
        var longTextNotificacao = ""
        val builder = TaskStackBuilder.create(this)
        // Exactly one expense opens its edit screen; otherwise the day's list opens, and only two
        // or more reach that branch since empty lists are skipped by the caller.
        if (gastoList.size == 1){
            val cadastroGastoIntent = Intent(applicationContext, CadastroGastoActivity::class.java)
            var data = Calendar.getInstance()
            cadastroGastoIntent.putExtra("DATA", data)
            cadastroGastoIntent.putExtra("EDITAR", gastoList[0])
            cadastroGastoIntent.putExtra("ID_GASTO", gastoList[0].id)

            val mainIntent = Intent(applicationContext, PrincipalActivity::class.java)
            val lista = Intent(applicationContext, ListaGastosActivity::class.java)
            lista.putExtra("DATA", data)
            // The last intent added is shown first, so tapping opens CadastroGastoActivity with
            // ListaGastosActivity and PrincipalActivity behind it for Back.
            builder.addNextIntent(mainIntent)
            builder.addNextIntent(lista)
            builder.addNextIntent(cadastroGastoIntent)
            // When login is required, LoginActivity goes on top of the stack and is shown before
            // the edit screen; it receives 2 as LOCAL_CHAMADA_LOGIN.
            if (Util.verificarUsarLogin(this)) {
                val intent = Intent(applicationContext, LoginActivity::class.java)
                intent.putExtra("LOCAL_CHAMADA_LOGIN",2)
                builder.addNextIntent(intent)
            }
            // Request code 1 with FLAG_UPDATE_CURRENT lets an existing matching PendingIntent be
            // reused with these newer extras.
            pendingIntent = builder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT)

            textoTela = getResources().getString(R.string.um_gasto_nao_pago )
            // With a single expense the long text is value then description, inboxStyle stays null
            // and the secondary text stays empty.
            val valor = UtilValores.converteBigDecimalString(gastoList[0].valor)
            longTextNotificacao = "$valor ${gastoList[0].descricao}"
        }else {
            val listaGastos = Intent(applicationContext, ListaGastosActivity::class.java)
            val data = Calendar.getInstance()
            listaGastos.putExtra("DATA", data)
            // Only the first expense's id goes with the list screen, although all of them are
            // listed in the notification.
            listaGastos.putExtra("ID_GASTO", gastoList[0].id)

            val mainIntent = Intent(applicationContext, PrincipalActivity::class.java)
            builder.addNextIntent(mainIntent)
            builder.addNextIntent(listaGastos)
            if (Util.verificarUsarLogin(this)) {
                val intent = Intent(applicationContext, LoginActivity::class.java)
                intent.putExtra("LOCAL_CHAMADA_LOGIN",2)
                builder.addNextIntent(intent)
            }
            pendingIntent = builder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT)
            // With several expenses the heading, main text and secondary text all read as the
            // count plus the unpaid label, e.g. 3 followed by that resource text.
            inboxStyle = NotificationCompat.InboxStyle()
            inboxStyle.setBigContentTitle("${gastoList.size} ${getResources().getString(R.string.gastos_nao_pagos)}")
            textoTela = "${gastoList.size} ${getResources().getString(R.string.gastos_nao_pagos)}"
            textoSecundario = "${gastoList.size} ${getResources().getString(R.string.gastos_nao_pagos)}"

            for ((index) in gastoList.withIndex()){
                val valor = UtilValores.converteBigDecimalString(gastoList[index].valor)
                val linha = "$valor ${gastoList[index].descricao}"
                // Each expense appends value, space, description and a trailing space, so two
                // items give "v1 d1 v2 d2 ", and the same text also becomes one inbox line.
                longTextNotificacao += "$linha "

                inboxStyle.addLine("$valor ${gastoList[index].descricao}")
            }
        }

        // The red color resource is passed for this alert; inboxStyle is null in the
        // single-expense case.
        PushNotificationGerais.showNotification(this, textoTela, textoSecundario, longTextNotificacao, pendingIntent, inboxStyle, NOTIFICATION_ID, R.color.red_flat)
    }




}
