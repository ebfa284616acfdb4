/*
 * Saves an income entry through a ReceitaDao made from the stored Context; incluirReceitaSync runs
 * the insert on the calling thread and rewraps any failure as a plain Exception.
 */
package medida.na.gasto.gastonamedida.negocio;

import android.content.Context;

import medida.na.gasto.gastonamedida.entidade.Receita;
import medida.na.gasto.gastonamedida.persistencia.ReceitaDao;

public class ReceitaNegocio {

    private Context mContext;
    private ReceitaDao mReceitaDao;

    public ReceitaNegocio(Context context){
        this.mContext = context;
        this.mReceitaDao = new ReceitaDao(mContext);
    }

    public long incluirReceitaSync(Receita receita) throws Exception{
        try{
            return mReceitaDao.incluir(receita);
        }catch (Exception e){
            throw new Exception(e);
        }
    }
}
