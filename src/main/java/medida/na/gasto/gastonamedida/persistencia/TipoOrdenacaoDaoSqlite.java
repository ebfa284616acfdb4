/*
 * Reads and writes the grouping choice for each operation type in the ordenacaoListas table, where
 * rows are keyed by EnumTipoOperacao.getValor() in the tipo column. Each call opens its own
 * database through the helper and closes both in finally.
 */
package medida.na.gasto.gastonamedida.persistencia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import medida.na.gasto.gastonamedida.enums.EnumTipoAgrupamento;
import medida.na.gasto.gastonamedida.enums.EnumTipoOperacao;
import medida.na.gasto.gastonamedida.exceptions.ErroaAoGravarDados;

public class TipoOrdenacaoDaoSqlite {

    GastoNaMedidaDataHelper helper;
    Context context;


    public TipoOrdenacaoDaoSqlite(Context context)  {
        this.helper = new GastoNaMedidaDataHelper(context);
        this.context = context;
    }

    /**
     * Updates the row whose tipo matches; if none exists, nothing is written and no error is
     * raised. Failures are printed and rethrown as a plain Exception that keeps only the message.
     */
    public void alterar(EnumTipoOperacao operacao, EnumTipoAgrupamento tipoAgrupamento) throws  Exception{
        SQLiteDatabase database = this.helper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("tipoOrdenacao",tipoAgrupamento.getValor());

        try{

            database.update("ordenacaoListas",values,"tipo=?",new String[]{operacao.getValor()});

        }catch (Exception e){
            e.printStackTrace();
            throw new Exception(e.getMessage());
        }finally {
            database.close();
            helper.close();
        }

    }

    /**
     * POR_CATEGORIA is returned when no row matches. A stored 0 also gives POR_CATEGORIA, and any
     * other number gives POR_DATA. An error in the inner block is rethrown, caught again by the
     * outer catch and wrapped a second time.
     */
    public EnumTipoAgrupamento buscar(EnumTipoOperacao operacao)  throws ErroaAoGravarDados{
        SQLiteDatabase database = this.helper.getReadableDatabase();

        EnumTipoAgrupamento retorno=EnumTipoAgrupamento.POR_CATEGORIA;

        try{

            Cursor cursor = database.rawQuery("select _id, tipoOrdenacao from ordenacaoListas where tipo=? ",new String[]{operacao.getValor()});

            try{
                if(cursor.moveToNext()){
                    retorno = cursor.getInt(1) == 0 ? EnumTipoAgrupamento.POR_CATEGORIA : EnumTipoAgrupamento.POR_DATA;
                }
            }catch (Exception e){
                    Log.d("buscar",e.getMessage());
                    throw new ErroaAoGravarDados(e.getMessage());
            }finally {
                cursor.close();
            }
        }catch (Exception e){
            Log.d("buscar",e.getMessage());
            throw new ErroaAoGravarDados(e.getMessage());
        }finally {
            database.close();
            helper.close();
        }

        return retorno;
    }
}
