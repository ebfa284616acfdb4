/*
 * Manages the categoriaReceita table of income categories with one GastoNaMedidaDataHelper per DAO
 * instance. Each method opens a database, runs a single query or statement and closes the database
 * in finally. Listings return id and description sorted by description, optionally only ids above
 * a given one, and inserts return the generated id. excluir checks Util.verificarSePodeExcluir
 * with EnumTipoOperacao.RECEITA first and reports failures as ErroaAoGravarDados; the other
 * methods rethrow as Exception with the original message.
 */
package medida.na.gasto.gastonamedida.persistencia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import medida.na.gasto.gastonamedida.entidade.CategoriaReceita;
import medida.na.gasto.gastonamedida.enums.EnumTipoOperacao;
import medida.na.gasto.gastonamedida.exceptions.ErroaAoGravarDados;
import medida.na.gasto.gastonamedida.util.Util;

public class CategoriaReceitaDao {
    GastoNaMedidaDataHelper helper;
    Context context;

    public CategoriaReceitaDao(Context context) {
        helper = new GastoNaMedidaDataHelper(context);
        this.context = context;
    }

    /**
     * idExcecao is an exclusive lower bound: with 2, rows with _id 1 and 2 are skipped and 3
     * onward are listed.
     */
    public ArrayList<CategoriaReceita> listar(int idExcecao) throws Exception {
        ArrayList<CategoriaReceita> arrCategorias = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Starts as null so finally can tell whether rawQuery ever returned a cursor before
        // closing it.
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT _id, descricao from categoriaReceita where _id > "+ String.valueOf(idExcecao) +"  order by descricao;", null);
            // Column 0 becomes the id and column 1 the description; no rows gives an empty list.
            for (; cursor.moveToNext(); ) {
                CategoriaReceita categoriaReceita;
                categoriaReceita = new CategoriaReceita();
                categoriaReceita.setId(cursor.getInt(0));
                categoriaReceita.setDsecricao(cursor.getString(1));
                arrCategorias.add(categoriaReceita);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        } finally {
            db.close();
            if (cursor != null) cursor.close();
        }
        return arrCategorias;
    }
    public ArrayList<CategoriaReceita> listar() throws Exception {
        ArrayList<CategoriaReceita> arrCategorias = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // Same query without the id filter, so every income category is listed.
            cursor = db.rawQuery("SELECT _id, descricao from categoriaReceita order by descricao;", null);
            for (; cursor.moveToNext(); ) {
                CategoriaReceita categoriaReceita;
                categoriaReceita = new CategoriaReceita();
                categoriaReceita.setId(cursor.getInt(0));
                categoriaReceita.setDsecricao(cursor.getString(1));
                arrCategorias.add(categoriaReceita);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        } finally {
            db.close();
            if (cursor != null) cursor.close();
        }
        return arrCategorias;
    }

    public Long incluir(CategoriaReceita categoriaReceita) throws Exception {
        SQLiteDatabase db = helper.getReadableDatabase();
        ContentValues values = new ContentValues();
        // Only descricao is supplied; the database assigns _id.
        values.put("descricao", categoriaReceita.getDsecricao());
        Long idCategoriaReceita;
        try {
            // Android's insert returns -1 instead of throwing on many failures, and that value is
            // returned unchanged.
            idCategoriaReceita = db.insert("categoriaReceita", null, values);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        } finally {
            db.close();
        }

        return idCategoriaReceita;
    }

    public void alterar(CategoriaReceita categoriaReceita) throws Exception {
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            // The id is passed as text to the _id=? placeholder; a null id throws here and is
            // rethrown as Exception.
            String id = categoriaReceita.getId().toString();
            ContentValues values = new ContentValues();
            values.put("descricao", categoriaReceita.getDsecricao());
            // Rows affected are ignored, so updating a missing id is not reported.
            db.update("categoriaReceita", values, "_id=?", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        } finally {
            db.close();
        }
    }
    public void excluir(Integer id) throws ErroaAoGravarDados {
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            // Runs before the delete; if it throws, nothing is removed and the message is wrapped
            // in ErroaAoGravarDados.
            Util.verificarSePodeExcluir(db, id, EnumTipoOperacao.RECEITA);
            db.delete("categoriaReceita", "_id = " + id.toString(), null);

        } catch (Exception e) {
            e.printStackTrace();
            throw new ErroaAoGravarDados(e.getMessage());
        } finally {
            db.close();
        }
    }

}
