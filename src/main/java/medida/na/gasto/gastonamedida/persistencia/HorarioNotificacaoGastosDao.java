/*
 * Stores and reads the single daily notification time in horarioNotificacaoGastos. incluir inserts
 * a new row and deletes every other row, while buscar maps the first row it finds to an entity or
 * returns null. Each call opens the database through the helper created in the constructor and
 * closes both at the end. Any failure is logged and rethrown as ErroaAoGravarDados.
 */
package medida.na.gasto.gastonamedida.persistencia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Calendar;

import medida.na.gasto.gastonamedida.entidade.HorarioNotificacaoGastos;
import medida.na.gasto.gastonamedida.enums.EnumAtivoSimNao;
import medida.na.gasto.gastonamedida.exceptions.ErroaAoGravarDados;

public class HorarioNotificacaoGastosDao {

    Context context;
    GastoNaMedidaDataHelper helper;

    public HorarioNotificacaoGastosDao(Context ctx) {
        this.helper = new GastoNaMedidaDataHelper(ctx);
        this.context = ctx;
    }

    public void incluir(HorarioNotificacaoGastos horarioNotificacaoGastos) throws ErroaAoGravarDados {

        SQLiteDatabase db = helper.getReadableDatabase();

        try {
            ContentValues valores = new ContentValues();
            valores.put("ativo", horarioNotificacaoGastos.getAtivoSimNao().getCodigo());
            valores.put("descricaoNotificacao", "notificacaoGastos" );
            // The time is stored as epoch milliseconds, which is how buscar reads it back with
            // getLong.
            valores.put("horarioNotificacao",  horarioNotificacaoGastos.getHorarioNotificacao().getTimeInMillis() );

            //Inclui o novo registro e limpa todos os registros antigos
            long id = db.insert("horarioNotificacaoGastos", null, valores);

            // Everything except the new row is deleted: with rows 1 and 2 present and insert
            // returning 3, rows 1 and 2 go. If insert fails it returns -1, so the delete removes
            // every row.
            db.delete("horarioNotificacaoGastos" , " _id != ?",
                    new String[] {String.valueOf(id)});

        } catch (Exception ex) {
            Log.d("HorarioNotificacao", ex.getMessage() );
            throw new ErroaAoGravarDados(ex.getMessage());
        } finally {
            // Closing the helper after each call means a later call on the same DAO reopens the
            // database.
            db.close();
            helper.close();
        }//try catch
    }//incluir()

    public HorarioNotificacaoGastos buscar() throws ErroaAoGravarDados {

        SQLiteDatabase db = helper.getReadableDatabase();

        HorarioNotificacaoGastos horarioNotificacaoGastos = null;

        Cursor cursor = null;

        try {
            String sql = "select _id" +
                                    ", ativo" +
                                    ", descricaoNotificacao" +
                                    ", horarioNotificacao" +
                                    " from horarioNotificacaoGastos";

            cursor = db.rawQuery(sql, null);

            // Only the first row is read; an empty table leaves the result null.
            if ( cursor.moveToNext() ) {

                horarioNotificacaoGastos = new HorarioNotificacaoGastos();
                horarioNotificacaoGastos.setId( cursor.getInt(0) );
                // Any value other than S maps to NAO; a null ativo throws here and is rethrown as
                // ErroaAoGravarDados.
                horarioNotificacaoGastos.setAtivoSimNao( cursor.getString(1).equals("S") ? EnumAtivoSimNao.SIM : EnumAtivoSimNao.NAO );
                horarioNotificacaoGastos.setDescricaoNotificacao( cursor.getString(2) );

                Calendar horarioNotificacao = Calendar.getInstance();
                horarioNotificacao.setTimeInMillis( cursor.getLong(3) );
                horarioNotificacaoGastos.setHorarioNotificacao(horarioNotificacao);

            } //if

        } catch (Exception ex) {
            Log.d("HorarioNotificacao", ex.getMessage() );
            throw new ErroaAoGravarDados(ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            helper.close();
        }//try catch

        return horarioNotificacaoGastos;

    }//buscar()

}//HorarioNotificacaoGastosDao
