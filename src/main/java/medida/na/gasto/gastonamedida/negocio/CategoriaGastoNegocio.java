/*
 * Business layer for expense categories: the constructor builds a CategoriaGastoDao from the given
 * Context, and listarCategoriasGasto forwards to the DAO's unfiltered listar, returning every
 * categoria row sorted by description.
 */
package medida.na.gasto.gastonamedida.negocio;

import android.content.Context;

import java.util.ArrayList;

import medida.na.gasto.gastonamedida.entidade.CategoriaGasto;
import medida.na.gasto.gastonamedida.persistencia.CategoriaGastoDao;

public class CategoriaGastoNegocio {

    private Context mContext;
    private CategoriaGastoDao mCategoriaGastoDao;

    public CategoriaGastoNegocio(Context context){
        this.mCategoriaGastoDao = new CategoriaGastoDao(context);
        this.mContext = context;
    }
    public ArrayList<CategoriaGasto> listarCategoriasGasto() throws Exception {
        return mCategoriaGastoDao.listar();
    }
}
