/*
 * Reports whether the device has a connected Wi-Fi or mobile network by querying
 * ConnectivityManager for each of those network types.
 */
package medida.na.gasto.gastonamedida.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class UtilConexao {
    /**
     * Função criado com finalidade de verificar a disponiblidade TCP/IP
     *
     * @param context
     * @return boolean
     */
    public static final boolean isInterntDisponivel(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        NetworkInfo connectionWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Wi-Fi is checked first and mobile second. A connection of any other type, or none at
        // all, gives false, and a null NetworkInfo counts as not connected.
        if (connectionWifi != null && connectionWifi.isConnected()) {
            return true;
        }

        NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }

        return false;
    }
}
