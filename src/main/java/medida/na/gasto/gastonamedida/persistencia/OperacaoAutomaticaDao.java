/*
 * Maps automatic-operation entities to rows of the operacaoAutomatica table and back, using an
 * SQLiteDatabase that the caller opens, passes in and closes; no method here opens or closes it.
 * Writing flattens the entity: the shared schedule fields go straight to columns, while the
 * description, category id, amount and paid/received flag come from the nested Gasto or Receita
 * chosen by tipoOperacao. Reading reverses this, rebuilding a Gasto or Receita whose category
 * carries only its id. The due-today query leaves out rows whose last-registered marker already
 * equals the caller's value, so storing that marker with alterarDiaOperacaoRegistrada after
 * registering keeps a row from being returned again for the same marker.
 */
package medida.na.gasto.gastonamedida.persistencia;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

import medida.na.gasto.gastonamedida.entidade.CategoriaGasto;
import medida.na.gasto.gastonamedida.entidade.CategoriaReceita;
import medida.na.gasto.gastonamedida.entidade.Gasto;
import medida.na.gasto.gastonamedida.entidade.OperacaoAutomatica;
import medida.na.gasto.gastonamedida.entidade.Receita;
import medida.na.gasto.gastonamedida.enums.EnumPeridiocidadeOperacao;
import medida.na.gasto.gastonamedida.enums.EnumSimNao;
import medida.na.gasto.gastonamedida.enums.EnumTipoOperacao;
import medida.na.gasto.gastonamedida.enums.GastoPago;
import medida.na.gasto.gastonamedida.enums.ReceitaRecebida;
import medida.na.gasto.gastonamedida.util.UtilDatas;

public class OperacaoAutomaticaDao {

    /**
     * Inserts one row and returns its new _id as given by SQLiteDatabase.insert, which reports -1
     * instead of throwing when the insert fails. The type, periodicity and active flag are stored
     * as their toString() text, which is what the readers and the due-today query compare against.
     */
    public Long incluir(OperacaoAutomatica operacaoAutomaticaEntidade, SQLiteDatabase database) throws  Exception{

        ContentValues values = new ContentValues();
        values.put("tipoOperacao",operacaoAutomaticaEntidade.getTipoOperacao().toString());
        values.put("dataCriacaoOp", UtilDatas.converteCalendarParaStringHoras(operacaoAutomaticaEntidade.getDataCriacaoOp()));
        values.put("diaResgistrarOpeacao", operacaoAutomaticaEntidade.getDiaResgistrarOpeacao());
        values.put("peridiocidadeOperacao", operacaoAutomaticaEntidade.getPeridiocidadeOperacao().toString());
        values.put("operacaoAtiva", operacaoAutomaticaEntidade.getOperacaoAtiva().toString());
        values.put("ultimoDiaOperacaoRegsitrada", operacaoAutomaticaEntidade.getUltimoDiaOperacaoRegsitrada() );

        // Only the branch matching the type is read, so the other nested object may be null; a
        // type that is neither GASTO nor RECEITA leaves the four operation columns out of the row.
        if(operacaoAutomaticaEntidade.getTipoOperacao().equals(EnumTipoOperacao.GASTO) ){

            values.put("descricaoOperacao", operacaoAutomaticaEntidade.getGasto().getDescricao());
            values.put("idCategoria", operacaoAutomaticaEntidade.getGasto().getCategoria().getId());
            // The amount is written as BigDecimal text, but readers get it back through getDouble,
            // so 10.50 returns as 10.5 and values with more digits than a double holds lose
            // precision.
            values.put("valorOperacao", operacaoAutomaticaEntidade.getGasto().getValor().toString());
            values.put("operacaoPagaRecebido", operacaoAutomaticaEntidade.getGasto().getGastoPago().toString());

        }else if(operacaoAutomaticaEntidade.getTipoOperacao().equals(EnumTipoOperacao.RECEITA) ){

            values.put("descricaoOperacao", operacaoAutomaticaEntidade.getReceita().getDescricao());
            values.put("idCategoria", operacaoAutomaticaEntidade.getReceita().getCategoriaReceita().getId());
            values.put("valorOperacao", operacaoAutomaticaEntidade.getReceita().getValor().toString());
            values.put("operacaoPagaRecebido", operacaoAutomaticaEntidade.getReceita().getReceitRecebida().toString());
        }

        try {
            return database.insert("operacaoAutomatica", null, values);
        } catch (Exception e) {
            // Any failure is rethrown as a plain Exception that keeps only the original message,
            // not its type or cause.
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Changes only the last-registered marker of the row with the entity's _id and returns the
     * number of rows changed, 0 when no row has that id. The entity's own field is left as it was,
     * so a caller holding it still sees the old value.
     */
    public int alterarDiaOperacaoRegistrada(SQLiteDatabase database, OperacaoAutomatica operacaoAutomaticaEntidade, String ultimoDiaOperacaoRegsitrada ) throws Exception {

        ContentValues values = new ContentValues();
        values.put("ultimoDiaOperacaoRegsitrada", ultimoDiaOperacaoRegsitrada);
        try {
            return database.update("operacaoAutomatica", values, "_id = ?", new String[]{String.valueOf(operacaoAutomaticaEntidade.getId())});
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }


    /**
     * Rewrites every column of the row with the entity's _id from the entity, including
     * dataCriacaoOp, and returns the count of rows changed; the column mapping has to stay in step
     * with incluir and with the column order the readers expect.
     */
    public int alterar(OperacaoAutomatica operacaoAutomaticaEntidade, SQLiteDatabase database) throws Exception{

        ContentValues values = new ContentValues();
        values.put("tipoOperacao",operacaoAutomaticaEntidade.getTipoOperacao().toString());
        values.put("dataCriacaoOp", UtilDatas.converteCalendarParaStringHoras(operacaoAutomaticaEntidade.getDataCriacaoOp()));
        values.put("diaResgistrarOpeacao", operacaoAutomaticaEntidade.getDiaResgistrarOpeacao());
        values.put("peridiocidadeOperacao", operacaoAutomaticaEntidade.getPeridiocidadeOperacao().toString());
        values.put("operacaoAtiva", operacaoAutomaticaEntidade.getOperacaoAtiva().toString());
        values.put("ultimoDiaOperacaoRegsitrada", operacaoAutomaticaEntidade.getUltimoDiaOperacaoRegsitrada() );

        if(operacaoAutomaticaEntidade.getTipoOperacao().equals(EnumTipoOperacao.GASTO) ){

            values.put("descricaoOperacao", operacaoAutomaticaEntidade.getGasto().getDescricao());
            values.put("idCategoria", operacaoAutomaticaEntidade.getGasto().getCategoria().getId());
            values.put("valorOperacao", operacaoAutomaticaEntidade.getGasto().getValor().toString());
            values.put("operacaoPagaRecebido", operacaoAutomaticaEntidade.getGasto().getGastoPago().toString());

        }else if(operacaoAutomaticaEntidade.getTipoOperacao().equals(EnumTipoOperacao.RECEITA) ){

            values.put("descricaoOperacao", operacaoAutomaticaEntidade.getReceita().getDescricao());
            values.put("idCategoria", operacaoAutomaticaEntidade.getReceita().getCategoriaReceita().getId());
            values.put("valorOperacao", operacaoAutomaticaEntidade.getReceita().getValor().toString());
            values.put("operacaoPagaRecebido", operacaoAutomaticaEntidade.getReceita().getReceitRecebida().toString());
        }

        try {
            return database.update("operacaoAutomatica", values, "_id = ?", new String[]{String.valueOf(operacaoAutomaticaEntidade.getId())});
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Deletes the row whose _id equals the entity's id and returns how many rows were removed, 0
     * if none matched.
     */
    public int excluir(OperacaoAutomatica operacaoAutomaticaEntidade, SQLiteDatabase database)throws  Exception{
        try {
            return database.delete("operacaoAutomatica", "_id = ?", new String[]{String.valueOf(operacaoAutomaticaEntidade.getId())});
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }


    /**
     * Reads every row, active or not, into new entities in the order the table returns them; an
     * empty table gives an empty list.
     */
    public ArrayList<OperacaoAutomatica> listarOperacoes(SQLiteDatabase db)throws  Exception{

        ArrayList<OperacaoAutomatica> listaData = new ArrayList<>();

        Cursor cursor = null;
        try {
            // The select order fixes the cursor indexes used below: 0 is _id, 1 to 5 are the
            // schedule fields, 6 to 9 the operation fields and 10 the last-registered marker.
            cursor = db.rawQuery("select _id ,tipoOperacao ,dataCriacaoOp ,diaResgistrarOpeacao ,peridiocidadeOperacao ,operacaoAtiva ,descricaoOperacao ,idCategoria ,valorOperacao ,operacaoPagaRecebido , ultimoDiaOperacaoRegsitrada  from operacaoAutomatica ;", null);

            while (cursor.moveToNext()) {


                OperacaoAutomatica operacaoAutomaticaEntidade = new OperacaoAutomatica();

                operacaoAutomaticaEntidade.setId(cursor.getLong(0));
                // Decoding falls back rather than failing: any type text other than GASTO's (case
                // ignored) becomes RECEITA, any periodicity other than MENSAL becomes SEMANAL, and
                // any active flag other than SIM becomes NAO.
                operacaoAutomaticaEntidade.setTipoOperacao( EnumTipoOperacao.GASTO.toString().equalsIgnoreCase(cursor.getString(1)) ? EnumTipoOperacao.GASTO : EnumTipoOperacao.RECEITA);
                operacaoAutomaticaEntidade.setDataCriacaoOp(UtilDatas.getDataStringToCalendar( cursor.getString(2) ) );
                operacaoAutomaticaEntidade.setDiaResgistrarOpeacao(cursor.getInt(3));
                operacaoAutomaticaEntidade.setPeridiocidadeOperacao ( EnumPeridiocidadeOperacao.MENSAL.toString().equalsIgnoreCase(cursor.getString(4)) ? EnumPeridiocidadeOperacao.MENSAL : EnumPeridiocidadeOperacao.SEMANAL );
                operacaoAutomaticaEntidade.setOperacaoAtiva( EnumSimNao.SIM.toString().equalsIgnoreCase(cursor.getString(5)) ? EnumSimNao.SIM : EnumSimNao.NAO );
                operacaoAutomaticaEntidade.setUltimoDiaOperacaoRegsitrada(cursor.getString(10));

                if( EnumTipoOperacao.GASTO.equals(operacaoAutomaticaEntidade.getTipoOperacao() ) ) {

                    Gasto gasto = new Gasto();
                    gasto.setDescricao( cursor.getString( 6));

                    CategoriaGasto categoria = new CategoriaGasto();
                    // The category is a new object with only its id set; none of its other fields
                    // are loaded.
                    categoria.setId( cursor.getInt(7) );

                    gasto.setCategoria( categoria );
                    gasto.setValor(BigDecimal.valueOf( cursor.getDouble(8)  ) );
                    // Unlike the enum columns above, this compare is case-sensitive: only the
                    // exact text of GastoPago.N yields N, and anything else, null included, yields
                    // S.
                    gasto.setGastoPago( GastoPago.N.toString().equals( cursor.getString(9)) ? GastoPago.N : GastoPago.S  ) ;

                    operacaoAutomaticaEntidade.setGasto(gasto);
                }

                if( EnumTipoOperacao.RECEITA.equals(operacaoAutomaticaEntidade.getTipoOperacao() ) ) {

                    Receita receita = new Receita();
                    receita.setDescricao( cursor.getString( 6 ) );

                    CategoriaReceita categoriaReceita = new CategoriaReceita();
                    categoriaReceita.setId( cursor.getInt(7) );

                    receita.setCategoriaReceita( categoriaReceita );
                    receita.setValor( BigDecimal.valueOf( cursor.getDouble(8)) );
                    receita.setReceitRecebida( ReceitaRecebida.N.toString().equals(cursor.getString(9) ) ? ReceitaRecebida.N: ReceitaRecebida.S );

                    operacaoAutomaticaEntidade.setReceita(receita);

                }

                listaData.add(operacaoAutomaticaEntidade);

            }

        } catch (Exception e) {

            // Wrapping the exception itself keeps the original as the cause, unlike the write
            // methods.
            throw new Exception(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return listaData;
    }

    /**
     * Returns the operations due on the day given by hoje, skipping those whose stored marker
     * equals ultimoDiaOperacaoRegsitrada. Monthly rows match on day of month and weekly rows on
     * day of week. With diaOuSuperior the monthly test becomes "scheduled on or after today",
     * which also takes in days later in the month. The filter ignores operacaoAtiva, so inactive
     * rows can be returned.
     */
    public ArrayList<OperacaoAutomatica> listarOperacoesARegistrarHoje(SQLiteDatabase db, Calendar hoje, String ultimoDiaOperacaoRegsitrada, boolean diaOuSuperior)throws  Exception{

        ArrayList<OperacaoAutomatica> listaData = new ArrayList<>();

        String query = "select _id ,tipoOperacao ,dataCriacaoOp ,diaResgistrarOpeacao ,peridiocidadeOperacao ,operacaoAtiva " +
                ",descricaoOperacao ,idCategoria ,valorOperacao ,operacaoPagaRecebido ,ultimoDiaOperacaoRegsitrada  " +
                "from operacaoAutomatica  ";


        // The literals 'Mensal' and 'Semanal' must match the text incluir writes from
        // EnumPeridiocidadeOperacao.toString(), or no row of that periodicity is selected.
        String diaAtual = " where ((peridiocidadeOperacao = 'Mensal' and diaResgistrarOpeacao  =  ? ) ";
        if(diaOuSuperior  ){

             diaAtual = " where ((peridiocidadeOperacao = 'Mensal' and diaResgistrarOpeacao  >=  ? ) " ;
        }

        // IFNULL turns a never-registered marker into an empty string, so such rows pass the
        // inequality unless the argument is itself empty. The three placeholders are bound in
        // order: day of month, day of week, then marker.
        query = query + diaAtual +
                "   or (peridiocidadeOperacao = 'Semanal' and diaResgistrarOpeacao  =  ? ) ) "+
                " and IFNULL(ultimoDiaOperacaoRegsitrada, '') <> ?   ";

        Cursor cursor = null;
        try {

            // Both days are made zero-based to match the stored diaResgistrarOpeacao: the 15th
            // gives 14, and Calendar's Sunday (1) through Saturday (7) give 0 through 6.
            int diaDoMesAtual = (hoje.get(Calendar.DAY_OF_MONTH) -1 );

            // se for 1 começa do domingo ou troca no retorno do objeto .set(Calendar.DAY_OF_WEEK,1)
            int diaDaSemanaAtualSemula = (hoje.get(Calendar.DAY_OF_WEEK) -1);

            // Android binds these arguments as strings and rejects a null one, so
            // ultimoDiaOperacaoRegsitrada must not be null.
            cursor = db.rawQuery(query, new String[]{   String.valueOf(diaDoMesAtual)  , String.valueOf( diaDaSemanaAtualSemula)  ,ultimoDiaOperacaoRegsitrada  }  );

            while (cursor.moveToNext()) {

                // Decoding uses the same column indexes and the same fallbacks as listarOperacoes.
                OperacaoAutomatica operacaoAutomaticaEntidade = new OperacaoAutomatica();

                operacaoAutomaticaEntidade.setId(cursor.getLong(0));
                operacaoAutomaticaEntidade.setTipoOperacao( EnumTipoOperacao.GASTO.toString().equalsIgnoreCase(cursor.getString(1)) ? EnumTipoOperacao.GASTO : EnumTipoOperacao.RECEITA);
                operacaoAutomaticaEntidade.setDataCriacaoOp(UtilDatas.getDataStringToCalendar( cursor.getString(2) ) );
                operacaoAutomaticaEntidade.setDiaResgistrarOpeacao(cursor.getInt(3));
                operacaoAutomaticaEntidade.setPeridiocidadeOperacao ( EnumPeridiocidadeOperacao.MENSAL.toString().equalsIgnoreCase(cursor.getString(4)) ? EnumPeridiocidadeOperacao.MENSAL : EnumPeridiocidadeOperacao.SEMANAL );
                operacaoAutomaticaEntidade.setOperacaoAtiva( EnumSimNao.SIM.toString().equalsIgnoreCase(cursor.getString(5)) ? EnumSimNao.SIM : EnumSimNao.NAO );

                if( EnumTipoOperacao.GASTO.equals(operacaoAutomaticaEntidade.getTipoOperacao() ) ) {

                    Gasto gasto = new Gasto();
                    gasto.setDescricao( cursor.getString( 6));

                    CategoriaGasto categoria = new CategoriaGasto();
                    categoria.setId( cursor.getInt(7) );

                    gasto.setCategoria( categoria );
                    gasto.setValor(BigDecimal.valueOf( cursor.getDouble(8)  ) );
                    gasto.setGastoPago( GastoPago.N.toString().equals( cursor.getString(9)) ? GastoPago.N : GastoPago.S  ) ;

                    operacaoAutomaticaEntidade.setGasto(gasto);
                }

                if( EnumTipoOperacao.RECEITA.equals(operacaoAutomaticaEntidade.getTipoOperacao() ) ) {

                    Receita receita = new Receita();
                    receita.setDescricao( cursor.getString( 6 ) );

                    CategoriaReceita categoriaReceita = new CategoriaReceita();
                    categoriaReceita.setId( cursor.getInt(7) );

                    receita.setCategoriaReceita( categoriaReceita );
                    receita.setValor( BigDecimal.valueOf( cursor.getDouble(8)) );
                    receita.setReceitRecebida( ReceitaRecebida.N.toString().equals(cursor.getString(9) ) ? ReceitaRecebida.N: ReceitaRecebida.S );

                    operacaoAutomaticaEntidade.setUltimoDiaOperacaoRegsitrada(cursor.getString(10));
                    operacaoAutomaticaEntidade.setReceita(receita);

                }

                listaData.add(operacaoAutomaticaEntidade);

            }

        } catch (Exception e) {

            throw new Exception(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return listaData;
    }


}
