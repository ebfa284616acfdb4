/*
 * Business layer for income categories: the constructor creates a CategoriaReceitaDao from the
 * Context, and listarCategoriasReceita delegates to the DAO's unfiltered listar, returning every
 * categoriaReceita row ordered by descricao.
 */
package medida.na.gasto.gastonamedida.negocio;

import android.content.Context;

import java.util.ArrayList;

import medida.na.gasto.gastonamedida.entidade.CategoriaReceita;
import medida.na.gasto.gastonamedida.persistencia.CategoriaReceitaDao;

public class CategoriaReceitaNegocio {
    private Context mContext;
    private CategoriaReceitaDao mCategoriaReceitaDao;

    public CategoriaReceitaNegocio(Context context){
        this.mCategoriaReceitaDao = new CategoriaReceitaDao(context);
        this.mContext = context;
    }
    public ArrayList<CategoriaReceita> listarCategoriasReceita() throws Exception {
        return mCategoriaReceitaDao.listar();
    }
}
