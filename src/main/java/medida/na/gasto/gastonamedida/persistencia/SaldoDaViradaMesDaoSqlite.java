/*
 * Stores the month-turnover balance records and the single keep-balance setting. Each public call
 * opens its own database through the helper and closes both the database and the helper in
 * finally. Every failure is logged and rethrown as ErroaAoGravarDados carrying the original
 * message. inserir acts as a replace: on the same open database it first deletes, through
 * excluirPorMesAtualAnterior, any rows with the same year, current month and previous month, then
 * inserts the new one. Amounts are written as BigDecimal text and read back as doubles.
 */
package medida.na.gasto.gastonamedida.persistencia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.math.BigDecimal;

import medida.na.gasto.gastonamedida.entidade.SaldoDaViradaMes;
import medida.na.gasto.gastonamedida.enums.EnumAtivoSimNao;
import medida.na.gasto.gastonamedida.exceptions.ErroaAoGravarDados;

public class SaldoDaViradaMesDaoSqlite {

    GastoNaMedidaDataHelper helper;
    Context context;


    public SaldoDaViradaMesDaoSqlite(Context context)  {
        this.helper = new GastoNaMedidaDataHelper(context);
        this.context = context;
    }


    /**
     * Updates every row of manterSaldoViradaMes, since no where clause is given; the stored value
     * is the enum's getCodigo().
     */
    public void alterarParametroManterSaldo(EnumAtivoSimNao parametro)  throws ErroaAoGravarDados{
        SQLiteDatabase database = this.helper.getReadableDatabase();

        ContentValues values = new ContentValues();

        try{
            values.put("manterSaldo",parametro.getCodigo());

            database.update("manterSaldoViradaMes",values,null,null);

        }catch (Exception e){
            Log.d("buscar",e.getMessage());
            throw new ErroaAoGravarDados(e.getMessage());
        }finally {
            database.close();
            helper.close();
        }

    }

    /**
     * Reads only the first row: the text S gives SIM, any other text gives NAO, and an empty table
     * returns null. A null manterSaldo makes equals throw, which reaches the caller as
     * ErroaAoGravarDados.
     */
    public EnumAtivoSimNao buscarParametroManterSaldo() throws  ErroaAoGravarDados{
        SQLiteDatabase database = this.helper.getReadableDatabase();

        EnumAtivoSimNao retorno = null;

        try{

            Cursor cursor = database.rawQuery("select _id, manterSaldo from manterSaldoViradaMes",null);

            try{
                if(cursor.moveToNext()){
                    retorno = cursor.getString(1).equals("S") ? EnumAtivoSimNao.SIM :EnumAtivoSimNao.NAO ;
                }
            } finally {
                cursor.close();
            }
        }catch (Exception e){
            Log.d("buscar",e.getMessage());
            throw new ErroaAoGravarDados(e.getMessage());

        } finally {
            database.close();
            helper.close();
        }

        return retorno;
    }

    /**
     * Updates the year, months and balance of the row with saldo's id and raises no error when no
     * row matches; the id must be set, or toString() on it fails and surfaces as
     * ErroaAoGravarDados.
     */
    public void alterar(SaldoDaViradaMes saldo) throws ErroaAoGravarDados{
        SQLiteDatabase database = this.helper.getReadableDatabase();

        ContentValues values = new ContentValues();

        try{
            values.put("ano",saldo.getAno());
            values.put("mesAtual",saldo.getMesAtual());
            values.put("mesAnterior",saldo.getMesAnterior());
            values.put("valorSaldo",saldo.getValorSaldo().toString());

            database.update("saldoDaViradaMes",values,"_id = ?",new String[]{ saldo.getId().toString() });

        }catch (Exception e){
            Log.d("alterar",e.getMessage());
            throw new ErroaAoGravarDados(e.getMessage());
        }finally {
            database.close();
            helper.close();
        }

    }

    /**
     * Works on the caller's open database and leaves it open, so inserir can run the delete and
     * the insert on one connection before its own finally closes it.
     */
    public void excluirPorMesAtualAnterior(SaldoDaViradaMes saldo , SQLiteDatabase database) throws ErroaAoGravarDados{


        try{

            database.delete("saldoDaViradaMes", " ano = ? and mesAtual = ? and mesAnterior = ? " ,new String[]{saldo.getAno().toString(),saldo.getMesAtual().toString(),saldo.getMesAnterior().toString()});

        }catch (Exception e){
            Log.d("excluir",e.getMessage());
            throw new ErroaAoGravarDados(e.getMessage());
        }

    }


    /**
     * The delete runs before the insert; if it fails, the exception skips the insert and nothing
     * is written.
     */
    public void inserir(SaldoDaViradaMes saldo) throws ErroaAoGravarDados{
        SQLiteDatabase database = this.helper.getReadableDatabase();

        ContentValues values = new ContentValues();

        try{

            excluirPorMesAtualAnterior(saldo,database);

            values.put("ano",saldo.getAno());
            values.put("mesAtual",saldo.getMesAtual());
            values.put("mesAnterior",saldo.getMesAnterior());
            values.put("valorSaldo",saldo.getValorSaldo().toString());

            database.insert("saldoDaViradaMes",null,values);

        }catch (Exception e){
            Log.d("inserir",e.getMessage());
            throw new ErroaAoGravarDados(e.getMessage());
        }finally {
            database.close();
            helper.close();
        }

    }


    /**
     * Returns the first row for the year and current month, or null when none exists. mesAnterior
     * is not part of the filter, so when several rows share the year and month, only the first one
     * found is returned.
     */
    public SaldoDaViradaMes buscar(Integer ano, Integer mesAtual)  throws ErroaAoGravarDados{
        SQLiteDatabase database = this.helper.getReadableDatabase();


        SaldoDaViradaMes saldo = null;

        try{

            Cursor cursor = database.rawQuery("select _id, ano, mesAtual, mesAnterior, valorSaldo from saldoDaViradaMes where ano = ? and mesAtual = ?",new String[]{ano.toString(),mesAtual.toString()});

            try{
                if(cursor.moveToNext()){

                    saldo = new SaldoDaViradaMes();

                    saldo.setId(cursor.getInt(0));
                    saldo.setAno(cursor.getInt(1));
                    saldo.setMesAtual(cursor.getInt(2));
                    saldo.setMesAnterior(cursor.getInt(3));
                    // The balance passes through a double, so 100.00 comes back as 100.0.
                    saldo.setValorSaldo(BigDecimal.valueOf(cursor.getDouble(4)));

                }
            } finally {
                cursor.close();
            }
        }catch (Exception e){
            Log.d("buscar",e.getMessage());
            throw new ErroaAoGravarDados(e.getMessage());

        } finally {
            database.close();
            helper.close();
        }

        return saldo;

    }

    /**
     * Deletes the row with that _id; an id with no row deletes nothing and raises no error.
     */
    public void excluir(Integer id)  throws ErroaAoGravarDados{

        SQLiteDatabase database = this.helper.getReadableDatabase();

        try{

            database.delete("saldoDaViradaMes", "_id = ?", new String[]{id.toString()});

        }catch (Exception e){
            Log.d("excluir",e.getMessage());
            throw new ErroaAoGravarDados(e.getMessage());
        }finally {
            database.close();
            helper.close();
        }
    }

}
