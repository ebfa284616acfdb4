/*
 * Saves an expense through a GastoDao created from the stored Context; incluirGastoSync runs the
 * insert on the calling thread and wraps any failure in a plain Exception.
 */
package medida.na.gasto.gastonamedida.negocio;

import android.content.Context;

import medida.na.gasto.gastonamedida.entidade.Gasto;
import medida.na.gasto.gastonamedida.persistencia.GastoDao;

public class GastoNegocio {

    private Context mContext;
    private GastoDao mGastoDao;

    public GastoNegocio(Context context){
        this.mContext = context;
        this.mGastoDao = new GastoDao(mContext);
    }

    public long incluirGastoSync(Gasto gasto) throws Exception{
        try{
            return mGastoDao.incluir(gasto);
        }catch (Exception e){
            throw new Exception(e);
        }
    }

}
