/*
 * Builds and posts one notification per call on the fixed channel
 * "gasto_na_medida_default_channel", with the launcher icon and the colour resource cor resolved
 * through ContextCompat. Auto-cancel makes a tap open pendingIntent and remove the notification.
 * When inboxStyle is null, the expanded view shows textoLongo in big-text style.
 */
package medida.na.gasto.gastonamedida.nofication

import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import medida.na.gasto.gastonamedida.R

/**
 * Posts the app's notifications on its default channel; a tap opens the given PendingIntent.
 */
object PushNotificationGerais {

    fun showNotification(context: Context, titulo: String, texto: String, textoLongo: String, pendingIntent: PendingIntent,
                         inboxStyle: NotificationCompat.InboxStyle?, id: Int, cor: Int) {
        val builder = NotificationCompat.Builder(context, "gasto_na_medida_default_channel")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(titulo)
                .setContentText(texto)
                .setColor(ContextCompat.getColor(context, cor))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setStyle(inboxStyle ?: NotificationCompat.BigTextStyle().bigText(textoLongo))
        // Posting with an id already on screen replaces that notification instead of adding
        // another.
        NotificationManagerCompat.from(context).notify(id, builder.build())
    }
}
