/*
 * Reads and writes the categoria table of expense categories through a GastoNaMedidaDataHelper
 * built once per DAO. Each method gets a database from the helper, runs one query or statement and
 * closes the database in finally. Listings map column 0 to the id and column 1 to the description,
 * sorted by description. Failures are logged and rethrown with only the original message. excluir
 * first asks Util.verificarSePodeExcluir, with EnumTipoOperacao.GASTO, whether the row may go, and
 * reports failures as ErroaAoGravarDados.
 */
package medida.na.gasto.gastonamedida.persistencia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import medida.na.gasto.gastonamedida.entidade.CategoriaGasto;
import medida.na.gasto.gastonamedida.enums.EnumTipoOperacao;
import medida.na.gasto.gastonamedida.exceptions.ErroaAoGravarDados;
import medida.na.gasto.gastonamedida.util.Util;

public class CategoriaGastoDao {

    /**
     * Shared by every method; each call reopens the database through it.
     */
    GastoNaMedidaDataHelper helper;
    Context context;

    public CategoriaGastoDao(Context context) {
        helper = new GastoNaMedidaDataHelper(context);
        this.context = context;
    }

    /**
     * Listar as categorias de gastos com id maior que o de referencia
     * @param idReferencia - id minimo apartir de onde se faz a cateoria geral
     * @return - uma lista de categorias de gasto {@link CategoriaGasto}
     * @throws Exception -
     */
    public ArrayList<CategoriaGasto> listar(int idReferencia) throws Exception {
        ArrayList<CategoriaGasto> retorno = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor;
        try {
            // The filter is strictly greater than: with idReferencia 3, ids 1 to 3 are left out
            // and 4 onward are returned.
            cursor = db.rawQuery("SELECT _id, descricao from categoria " +
                    "  where  _id > " + String.valueOf(idReferencia) + " " +
                    " order by descricao ;", null);
            // Stops when moveToNext returns false; a query with no rows yields an empty list, not
            // null.
            for (; cursor.moveToNext(); ) {
                CategoriaGasto entry;
                entry = new CategoriaGasto();
                entry.setId(cursor.getInt(0));
                entry.setDsecricao(cursor.getString(1));
                retorno.add(entry);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        } finally {
            db.close();
        }
        return retorno;
    }

    public ArrayList<CategoriaGasto> listar() throws Exception {
        ArrayList<CategoriaGasto> retorno = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor;
        try {
            // Same mapping as the filtered listar, without the id condition.
            cursor = db.rawQuery("SELECT _id, descricao from categoria order by descricao;", null);
            for (; cursor.moveToNext(); ) {
                CategoriaGasto entry;
                entry = new CategoriaGasto();
                entry.setId(cursor.getInt(0));
                entry.setDsecricao(cursor.getString(1));
                retorno.add(entry);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        } finally {
            db.close();
        }
        return retorno;
    }


    /**
     * Incluir uma nova categoria de gasto
     * @param oCategoriaGasto - um objeto do tipo {@link CategoriaGasto}
     * @return - id da nova categoria gerado.
     * @throws Exception
     */
    public Long incluir(CategoriaGasto oCategoriaGasto) throws Exception {
        // Only the descricao column is written; the id comes from the database.
        SQLiteDatabase db = helper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("descricao", oCategoriaGasto.getDsecricao());
        Long idCategoriaGasto;
        try {
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails without
            // throwing; that -1 is passed back unchanged.
            idCategoriaGasto = db.insert("categoria", null, values);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        } finally {
            db.close();
        }

        return idCategoriaGasto;
    }

    /**
     * Alterar uma categoria de gasto
     * @param oCategoriaGasto -
     * @throws Exception -
     */
    public void alterar(CategoriaGasto oCategoriaGasto) throws Exception {

        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            // The id is turned into text for the _id=? placeholder; a null id throws here and is
            // rethrown as Exception.
            String id = oCategoriaGasto.getId().toString();
            ContentValues values = new ContentValues();
            values.put("descricao", oCategoriaGasto.getDsecricao());
            // The count of changed rows is discarded, so an id that matches no row passes
            // silently.
            db.update("categoria", values, "_id=?", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        } finally {
            db.close();
        }

    }

    /**
     * Excluir uma categoria de gasto
     * @param id -
     * @throws ErroaAoGravarDados -
     */
    public void excluir(Integer id) throws ErroaAoGravarDados {

        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            // Runs before the delete; if it throws, the delete is skipped and its message travels
            // in ErroaAoGravarDados.
            Util.verificarSePodeExcluir(db, id, EnumTipoOperacao.GASTO);
            db.delete("categoria", "_id = " + id.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ErroaAoGravarDados(e.getMessage());
        } finally {
            db.close();
        }

    }

}
