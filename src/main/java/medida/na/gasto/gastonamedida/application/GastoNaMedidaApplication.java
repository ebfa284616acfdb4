package medida.na.gasto.gastonamedida.application;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import medida.na.gasto.gastonamedida.R;

/**
 * The application. The ad removal is a purchase whose billing is not part of this code: it answers
 * unpaid.
 */
public class GastoNaMedidaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // canal das notificações dos serviços, que precisa existir antes de startForeground
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel canal = new NotificationChannel("gasto_na_medida_default_channel",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(canal);
        }
    }

    public boolean isRemoveuPropagandas() {
        return false;
    }
}
