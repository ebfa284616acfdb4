/*
 * Opens the app's SQLite database file, builds its tables on first run through a shared utility,
 * and migrates older files step by step up to the version held in VERSAO. Each step in onUpgrade
 * is guarded by a check on the old version number, so a device several versions behind runs every
 * step it missed, in the order they appear in the method. Most steps swallow their exceptions so
 * one failing statement does not stop later steps, while the last two report failures to Firebase
 * Analytics. The stored Context is used for table setup, alarm registration and error reporting.
 */
package medida.na.gasto.gastonamedida.persistencia;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;

import medida.na.gasto.gastonamedida.activity.CadastroGastoActivity;
import medida.na.gasto.gastonamedida.broadcastreceiver.UtilBroadcast;
import medida.na.gasto.gastonamedida.util.Util;

public class GastoNaMedidaDataHelper extends SQLiteOpenHelper {

    /**
     * Database file name given to SQLiteOpenHelper; a different name would make the app open a
     * new, empty database instead of the existing one.
     */
    private static final String gasto_consciente_sqlite = "GastoNaMedida.db";

    private Context context;

    /**
     * Schema version passed to SQLiteOpenHelper; raising it makes onUpgrade run on devices whose
     * file stores a lower number, and each new migration step must be guarded by the new number.
     */
    private static int VERSAO = 12;

    public static int getVersao() {
        return VERSAO;
    }

    //construtor
    public GastoNaMedidaDataHelper(Context context){
        // SQLiteOpenHelper compares this version with the one stored in the file when a connection
        // is first requested, then calls onCreate or onUpgrade; null selects the default cursor
        // factory.
        super(context, gasto_consciente_sqlite, null, VERSAO);
        // Kept for Util.iniciaConfiguraBD, the alarm registration during upgrade and the Firebase
        // error events.
        this.context = context;
    }

    /**
     * Runs on every open, after any create or upgrade, so settings made here apply to each
     * connection.
     */
    @Override
    public void  onOpen(SQLiteDatabase db){
        super.onOpen(db);

        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
            db.execSQL("PRAGMA encoding = \"UTF-8\";");
        }//if
    }//onOpen()

    //roda para criar o banco se ele não existir
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTabelasApp(db);
    }//onCreate()

    /**
     * Table creation is handed to Util.iniciaConfiguraBD with the stored Context; this method is
     * public, so it can also be called outside onCreate.
     */
    public void createTabelasApp(SQLiteDatabase db) {
        Util.iniciaConfiguraBD(db , this.context);
    }//createTabelasApp()

    /**
     * SQLiteOpenHelper calls this inside a transaction; because most steps catch their own
     * exceptions, a failed statement does not roll back the steps that succeeded.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (newVersion > oldVersion) {

            // Adds the list-ordering table with two rows, types G and R, both with ordering 0.
            // Upgrading from 4 runs only this block of the first two; upgrading from 3 runs this
            // block first and then the next one.
            if (oldVersion <= 4) {
                try {
                    db.execSQL("CREATE TABLE ordenacaoListas (" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT , "+
                            "tipo TEXT , " +
                            "tipoOrdenacao INTEGER " +
                            ");");
                    db.execSQL("CREATE INDEX index_buca_tipoOrdenacao  on ordenacaoListas (tipo);");

                    ContentValues valores = new ContentValues();
                    valores.put("tipo", "G");
                    valores.put("tipoOrdenacao" , 0 );
                    db.insert("ordenacaoListas", null, valores);

                    ContentValues valoresRecebido = new ContentValues();
                    valoresRecebido.put("tipo", "R");
                    valoresRecebido.put("tipoOrdenacao" , 0 );
                    db.insert("ordenacaoListas", null, valoresRecebido);
                } catch (Exception ex) {}
            }

            // For files at version 3 or older: drops two old tables, creates the notification time
            // table with one default row, schedules the daily alarm and creates the two
            // month-rollover balance tables. A failure here is only logged.
            if (oldVersion <= 3) {
                try {
                    db.execSQL("DROP TABLE operacoesAutomaticas");
                    db.execSQL("DROP TABLE parametros");

                    db.execSQL("CREATE TABLE horarioNotificacaoGastos (" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT , "+
                            "ativo TEXT , " +
                            "descricaoNotificacao TEXT , " +
                            "horarioNotificacao DATETIME" +
                            ");");

                    ContentValues valores = new ContentValues();
                    valores.put("ativo", "S");
                    valores.put("descricaoNotificacao", "notificacaoGastos" );

                    // Default time is today with hour 8 and minute 0; seconds and milliseconds
                    // stay from the current clock. Run at 14:37:12.345, it gives 08:00:12.345 the
                    // same day, stored as epoch milliseconds in the DATETIME column.
                    Calendar alarmeNotificacaoGastos = Calendar.getInstance();
                    alarmeNotificacaoGastos.setTimeInMillis( System.currentTimeMillis() );
                    alarmeNotificacaoGastos.set(Calendar.HOUR_OF_DAY , 8);
                    alarmeNotificacaoGastos.set(Calendar.MINUTE , 0);
                    valores.put( "horarioNotificacao",  alarmeNotificacaoGastos.getTimeInMillis() );

                    db.insert("horarioNotificacaoGastos", null, valores);

                    // The alarm is scheduled from the same Calendar that was just stored, so the
                    // saved time and the scheduled time match.
                    UtilBroadcast.INSTANCE.registareBroadcastGastoDia(alarmeNotificacaoGastos, context, CadastroGastoActivity.BROADCAST_ID_GASTOS_DIA );

                    //Cria Tabela Para manter saldo de um mes para o outro
                    db.execSQL("CREATE TABLE manterSaldoViradaMes(" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT , " +
                            "manterSaldo TEXT " +
                            ");" );

                    // A single row with S is inserted as the default for keeping the balance
                    // across months.
                    ContentValues valoresManterSaldo = new ContentValues();
                    valoresManterSaldo.put("manterSaldo" , "S");
                    db.insert("manterSaldoViradaMes", null, valoresManterSaldo);

                    //Cria Tabela para colocar o saldo da virada do mes
                    db.execSQL("CREATE TABLE saldoDaViradaMes(" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT , " +
                            "ano INTEGER , " +
                            "mesAtual INTEGER , " +
                            "mesAnterior INTEGER, " +
                            " valorSaldo DOUBLE " +
                            ");" );
                    // The unique index allows at most one balance row per year, current month and
                    // previous month; a second insert with the same three values fails.
                    db.execSQL("CREATE UNIQUE INDEX unique_mes_ano ON saldoDaViradaMes(ano, mesAtual, mesAnterior);");
                    db.execSQL("CREATE INDEX index_buca_saldo_anterior  on saldoDaViradaMes (ano, mesAtual);");
                    db.execSQL("CREATE INDEX index_buca_saldo_anterior_1  on saldoDaViradaMes (ano, mesAtual, mesAnterior);");

                } catch (Exception ex) {
                   Log.d("Atualizadno" , ex.getMessage());
                }
            }

            //Atualiza para a versao 6
            if (newVersion >= 6 && oldVersion < 6) {

                try {
                    db.execSQL("CREATE INDEX index_gasto_categoria  on gasto (id_categoria);");
                    db.execSQL("CREATE INDEX index_receita_categoria  on receita (id_categoriaReceita);");

                    // Composite indexes put category before date and date before value, matching
                    // lookups that filter on the first column and then on the second.
                    db.execSQL("CREATE INDEX index_gasto_categoria_xxx  on gasto (id_categoria, dataGasto);");
                    db.execSQL("CREATE INDEX index_receita_categoria_xxx  on receita (id_categoriaReceita, data);");
                    db.execSQL("CREATE INDEX index_categoria_desc  on categoria (descricao);");
                    db.execSQL("CREATE INDEX index_categoriaReceita_desc  on categoriaReceita (descricao);");
                    db.execSQL("CREATE INDEX index_gasto_valor  on gasto (dataGasto, valor);");
                    db.execSQL("CREATE INDEX index_receita_valor  on receita (data, valor);");
                } catch (Exception ex) { }
            }//if

            // Aualizar do banco da versao 7 para 8
            if (newVersion >= 8 && oldVersion < 8) {

                // Atualiza tabela de Gastos- versao 8
                try {
                    // The column groups for gasto and receita are split into four try blocks, so
                    // if one group fails, for example because a column already exists, the other
                    // three are still added.
                    db.execSQL("alter table gasto add registroFoiRepetido TEXT;");
                    // The self-reference links a repeated expense to the _id of the row it was
                    // copied from.
                    db.execSQL("ALTER TABLE gasto ADD COLUMN idGastoOriginalRepetido INTEGER REFERENCES gasto(_id);");
                    db.execSQL("CREATE INDEX index_gastoFoiRepetido  on gasto (registroFoiRepetido);");
                    db.execSQL("CREATE INDEX index_gastoIdOriginalRepetido  on gasto (idGastoOriginalRepetido);");
                } catch (Exception ex) {

                }


                try{
                    db.execSQL("ALTER TABLE gasto ADD COLUMN numeroReplicado INTEGER ;");
                    db.execSQL("ALTER TABLE gasto ADD COLUMN quantidadeReplicado INTEGER ;");
                } catch (Exception ex) {}

                try {
                    db.execSQL("alter table receita add registroFoiRepetido TEXT;");
                    db.execSQL("ALTER TABLE receita ADD COLUMN idReceitaOriginalRepetido INTEGER REFERENCES receita(_id);");
                    db.execSQL("CREATE INDEX index_receitaFoiRepetida on receita (registroFoiRepetido);");
                    db.execSQL("CREATE INDEX index_receitaOriginalRepetida  on receita (idReceitaOriginalRepetido);");
                } catch (Exception ex) {
                }

                try{
                    db.execSQL("ALTER TABLE receita ADD COLUMN numeroReplicado INTEGER ;");
                    db.execSQL("ALTER TABLE receita ADD COLUMN quantidadeReplicado INTEGER ;");
                } catch (Exception ex){}

            }// End if das Replicacoes Gastos

            // Versão do Banco 9 --> Acrescentado tipo de Replicacao
            if (newVersion >= 9 && oldVersion < 9) {
                try{
                    // DEFAULT 0 fills the new column with 0 for rows that already exist, rather
                    // than leaving them null.
                    db.execSQL("ALTER TABLE gasto   ADD COLUMN tipoReplicarRegistro INTEGER DEFAULT 0 ;");
                    db.execSQL("ALTER TABLE receita ADD COLUMN tipoReplicarRegistro INTEGER DEFAULT 0 ;");
                } catch (Exception ex){}
            } //Versao 9

            // Versão 10
            //Cria tabelas de senha e de usuários
            if (newVersion >= 10 && oldVersion < 10) {


                try {
                    // Version 10 creates the password and user tables, with indexes on the Google
                    // id and the active flag of USUARIO.
                    db.execSQL("CREATE TABLE SenhaApp (" +
                            "  _id INTEGER PRIMARY KEY AUTOINCREMENT , " +
                            "  senha text , " +
                            "  email text, " +
                            "  idGoogle text " +
                            ");");

                    db.execSQL("CREATE TABLE USUARIO (" +
                            "  _id INTEGER PRIMARY KEY AUTOINCREMENT , " +
                            "  nomePrincipal text , "+
                            "  nomeSimples text, "+
                            "  email text, "+
                            "  senha text, "+
                            "  autenticadoGoogle text, "+
                            "  autenticadoFirebase text, "+
                            "   idGoogle  text, "+
                            "  idToken text, "+
                            "  urlImagem text , "+
                            "   usuarioAtivo text "+
                            ");");

                    db.execSQL("CREATE INDEX index_usuarioIdGoogle  on USUARIO (idGoogle);");
                    db.execSQL("CREATE INDEX index_usuarioAtivo  on USUARIO (usuarioAtivo);");
                } catch (Exception ex) {}
            } //  oldVersion  < 10

            // Atualiza tabela 11 - Operações Automáticas
            if (newVersion >= 11 && oldVersion < 11) {

                try {
                    // Version 11 creates the automatic operation table; its eleven columns and
                    // their order are what the version 12 step copies with select *.
                    db.execSQL("CREATE TABLE operacaoAutomatica(" +
                            "  _id INTEGER PRIMARY KEY AUTOINCREMENT  " +
                            ",tipoOperacao text not null  " +
                            ",dataCriacaoOp datetime not null  " +
                            ",diaResgistrarOpeacao integer not null  " +
                            ",peridiocidadeOperacao text not null  " +
                            ",operacaoAtiva text not null  " +
                            ",descricaoOperacao text not null  " +

                            ",idCategoria integer not null  " +

                            ",valorOperacao real not null  " +
                            ",operacaoPagaRecebido text not null  " +
                            ",ultimoDiaOperacaoRegsitrada text  " +

                            ",FOREIGN KEY(idCategoria) REFERENCES categoria(_id)  " +
                            ",FOREIGN KEY(idCategoria) REFERENCES categoriaReceita(_id)" +
                            ");");
                } catch (Exception ex) {
                    //Envia uma exception ao Firebase.
                    Bundle paramErroAtualizarApp = new Bundle();
                    // The event carries the table name, the message and the exception itself, so
                    // the failure can be identified in the analytics data.
                    paramErroAtualizarApp.putString("Tabela A Criar" , "operacaoAutomatica");
                    paramErroAtualizarApp.putString("Desc Erro" , ex.getMessage());
                    paramErroAtualizarApp.putSerializable("Exception" , ex );
                    FirebaseAnalytics.getInstance(this.context).logEvent("Erro autualizar App" , paramErroAtualizarApp);

                }
            }

            // Corrige tabela 11 - Operações Automáticas
            if (newVersion >= 12 && oldVersion < 12) {

                // SQLite cannot drop a constraint with ALTER TABLE, so version 12 rebuilds the
                // table without the foreign key clauses: create a copy, copy the rows, drop the
                // old table, then rename the copy. A device going from 10 straight to 12 creates
                // the table in the step above and rebuilds it here.
                try {

                    String sqlCriaTabela2 = "CREATE TABLE operacaoAutomatica2(" +
                            "  _id INTEGER PRIMARY KEY AUTOINCREMENT  " +
                            ",tipoOperacao text not null  " +
                            ",dataCriacaoOp datetime not null  " +
                            ",diaResgistrarOpeacao integer not null  " +
                            ",peridiocidadeOperacao text not null  " +
                            ",operacaoAtiva text not null  " +
                            ",descricaoOperacao text not null  " +

                            ",idCategoria integer not null  " +

                            ",valorOperacao real not null  " +
                            ",operacaoPagaRecebido text not null  " +
                            ",ultimoDiaOperacaoRegsitrada text " +
                            ");";
                    db.execSQL(sqlCriaTabela2);

                    String sqlCorrigeTabela =  "insert into operacaoAutomatica2 " +
                                                                        " select * from  operacaoAutomatica";
                    // select * works only because both tables have the same eleven columns in the
                    // same order; copying _id keeps existing row ids.
                    db.execSQL( sqlCorrigeTabela );

                    String sqlExcluiTabelaAntiga = "drop table  operacaoAutomatica";
                    db.execSQL( sqlExcluiTabelaAntiga );

                    // The rename restores the original table name after the old table has been
                    // dropped.
                    db.execSQL("ALTER TABLE operacaoAutomatica2 RENAME TO operacaoAutomatica;");

                } catch (Exception ex) {
                    //Envia uma exception ao Firebase.
                    Bundle paramErroAtualizarApp = new Bundle();
                    paramErroAtualizarApp.putString("Tabela Alterar" , "operacaoAutomatica2");
                    paramErroAtualizarApp.putString("Desc Erro" , ex.getMessage());
                    paramErroAtualizarApp.putSerializable("Exception" , ex );
                    FirebaseAnalytics.getInstance(this.context).logEvent("Erro autualizar App" , paramErroAtualizarApp);

                }
            }


        }//if newVersion > oldVersion
    } //onUpgrade

}//class
