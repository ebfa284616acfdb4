/*
 * Holds static helpers for the app. They cover an API-level-based click delay, a flag in the LOGIN
 * preferences that says whether a login password is used, and suffix-based file deletion. A check
 * blocks deleting a category that an automatic operation uses. iniciaConfiguraBD builds the whole
 * SQLite schema with its seed rows and schedules the daily expense notification. It must run once
 * on an empty database, since all but one of its CREATE statements lack IF NOT EXISTS and fail
 * when the object already exists.
 */
package medida.na.gasto.gastonamedida.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.view.View;

import java.io.File;
import java.io.FileFilter;
import java.util.Calendar;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.activity.CadastroGastoActivity;
import medida.na.gasto.gastonamedida.broadcastreceiver.UtilBroadcast;
import medida.na.gasto.gastonamedida.enums.EnumTipoOperacao;
import medida.na.gasto.gastonamedida.exceptions.ErroaAoGravarDados;

public class Util {
    /**
     * @return versão atual do sistema.
     */
    public int getVersaoDoSistema() {
        // Instance method over a static value, so it needs a Util object even though every
        // instance returns the same API level.
        return versaoDoSistema;
    }

    public static void hideKeyboard(Context ctx, View view) {
    }

    /**
     * Variável para guardar a versão do sistema android do aparelho em uso.
     */
    private static final int versaoDoSistema = Integer.valueOf(Build.VERSION.SDK);

    /**
     * Atraso, em milissegundos, a aplicar ao clique em itens, conforme a versão do sistema.
     */
    public static int getDelayItemClick() {
        // Click delay in milliseconds: 10 up to and including API 21 (Lollipop), 100 above it. For
        // example, API 21 gives 10 and API 23 gives 100.
        int delay = 10;

        if (versaoDoSistema > Build.VERSION_CODES.LOLLIPOP) {
            delay = 100;
        }

        return delay;
    }

    /**
     * Saves whether a login password is required. verificarUsarLogin reads the same LOGIN file and
     * resource-named key, so both must change together. commit writes synchronously, so the flag
     * is on disk before this returns.
     */
    public static void gravarUsarLogin(boolean usar, Activity atividade) {
        SharedPreferences shared = atividade.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean(atividade.getString(R.string.usa_senha_login), usar);
        editor.commit();
    }

    public static boolean verificarUsarLogin(Context ctx) {
        SharedPreferences shared = ctx.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        // Defaults to false, so an unset flag reads as not using a login password.
        return shared.getBoolean(ctx.getString(R.string.usa_senha_login), false);
    }

    /**
     * Apaga os arquivos do diretório cujo nome termina com o formato informado.
     */
    public static void apagaArquivosDiretorio(File diretorio, final String formato) {
        // Matches names by a case-sensitive suffix, so formato .pdf selects a.pdf but not a.PDF,
        // and directories whose names end with it are matched as well. listFiles returns null when
        // diretorio is not a readable directory, which the check below turns into a no-op.
        File[] fileList = diretorio.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                return pathname.getName().endsWith(formato);
            }
        });

        if (fileList != null) {
            for (File file : fileList) {
                file.delete();
            }
        }
    }

    /**
     * Counts automatic operations of the given type that point at this category id and refuses the
     * deletion when there is at least one. operacaoAutomatica has no foreign key to the category
     * tables, so this query is what ties them together. Any failure, including the refusal itself,
     * leaves through the catch as a new ErroaAoGravarDados with the same message.
     */
    public static void verificarSePodeExcluir(SQLiteDatabase db, Integer id, EnumTipoOperacao tipo) throws ErroaAoGravarDados {
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("select count(_id)"
                            + " from operacaoAutomatica "
                            + " where tipoOperacao = ? "
                            + " and idCategoria = ?"
                    , new String[]{tipo.toString(), id.toString()});

            Integer n = 0;
            // count returns exactly one row, so the loop reads it once; n stays 0 only if no row
            // comes back.
            while (cursor.moveToNext()) {
                n = cursor.getInt(0);
            }

            if (n > 0) {
                throw new ErroaAoGravarDados("Categoria não pode ser excluida, está sendo usada em uma operação Automática.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ErroaAoGravarDados(e.getMessage());
        } finally {
            // Closed on every path, including the refusal and query errors; the database itself is
            // left open for the caller.
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Builds the schema in one pass on a fresh database. It creates the category tables with seed
     * rows, gasto and receita with their indexes, and the notification time, monthly balance, list
     * ordering, password, user and automatic-operation tables. Each seed insert must follow its
     * CREATE statement. The daily broadcast is registered from here with the same 08:00 Calendar
     * that is stored in the table.
     */
    public static void iniciaConfiguraBD(SQLiteDatabase db, Context context) {
        // foreign_keys is a per-connection setting in SQLite, so it enforces the REFERENCES
        // clauses below on this connection only.
        db.execSQL("PRAGMA foreign_keys = ON;");
        db.execSQL("PRAGMA encoding = \"UTF-8\";");

        //CRIA CATEGORIA
        String sqlCriaCategorias =
                "CREATE TABLE categoria" +
                        " (_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
                        " descricao TEXT );";
        // With AUTOINCREMENT on an empty table, the seeds receive ids 1 to 10 in insert order, so
        // Carro is 1 and Outros is 10.
        db.execSQL(sqlCriaCategorias);

        String insertCategoria1 = "insert into categoria(descricao) values('Carro');";
        String insertCategoria2 = "insert into categoria(descricao) values('Aluguel');";
        String insertCategoria3 = "insert into categoria(descricao) values('Bebidas');";
        String insertCategoria4 = "insert into categoria(descricao) values('Gasolina');";
        String insertCategoria5 = "insert into categoria(descricao) values('Iptu');";
        String insertCategoria6 = "insert into categoria(descricao) values('Casa');";
        String insertCategoria7 = "insert into categoria(descricao) values('Comida');";
        String insertCategoria8 = "insert into categoria(descricao) values('Bem Estar');";
        String insertCategoria9 = "insert into categoria(descricao) values('Roupas');";
        String insertCategoria10 = "insert into categoria(descricao) values('Outros');";

        db.execSQL(insertCategoria1);
        db.execSQL(insertCategoria2);
        db.execSQL(insertCategoria3);
        db.execSQL(insertCategoria4);
        db.execSQL(insertCategoria5);
        db.execSQL(insertCategoria6);
        db.execSQL(insertCategoria7);
        db.execSQL(insertCategoria8);
        db.execSQL(insertCategoria9);
        db.execSQL(insertCategoria10);

        String indiceCategoria = "CREATE INDEX index_categoria_desc " +
                " on categoria (descricao);";
        db.execSQL(indiceCategoria);

        //CRIA CATEGORIA RECEITA
        String sqlCriaCategoriasReceita =
                "CREATE TABLE categoriaReceita" +
                        " (_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
                        " descricao TEXT );";
        // The four seeds below receive ids 1 to 4 in insert order on a fresh table, so Sálario is
        // 1.
        db.execSQL(sqlCriaCategoriasReceita);

        String insertCategoriaR1 = "insert into categoriaReceita(descricao) values('Sálario');";
        String insertCategoriaR2 = "insert into categoriaReceita(descricao) values('Empréstimo');";
        String insertCategoriaR3 = "insert into categoriaReceita(descricao) values('Vendas');";
        String insertCategoriaR4 = "insert into categoriaReceita(descricao) values('Vale Alimentação');";

        db.execSQL(insertCategoriaR1);
        db.execSQL(insertCategoriaR2);
        db.execSQL(insertCategoriaR3);
        db.execSQL(insertCategoriaR4);

        String indiceCategoriaReceita = "CREATE INDEX index_categoriaReceita_desc " +
                " on categoriaReceita (descricao);";
        db.execSQL(indiceCategoriaReceita);

        //CRIA CRIA GASTOS
        String sqlCriaGasto =
                "CREATE TABLE gasto" +
                        " (_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
                        " id_categoria integer not null, " +
                        "  descricao TEXT, " +
                        " valor     DOUBLE, " +
                        " dataGasto  DATETIME , " +
                        "  gastoPago TEXT, " +
                        " registroFoiRepetido TEXT, " +
                        " idGastoOriginalRepetido  INTEGER, " +
                        " numeroReplicado  INTEGER, " +
                        " quantidadeReplicado  INTEGER, " +
                        " tipoReplicarRegistro INTEGER DEFAULT 0, " +

                        " FOREIGN KEY(idGastoOriginalRepetido) " +
                        "REFERENCES gasto(_id), " +
                        " FOREIGN KEY(id_categoria) " +
                        "REFERENCES categoria(_id));";

        // With foreign keys on, id_categoria must name an existing categoria row.
        // idGastoOriginalRepetido, when set, must name another gasto row, which links each copy of
        // a repeated expense to its original. tipoReplicarRegistro defaults to 0.
        db.execSQL(sqlCriaGasto);


        //CRIA INDICE
        String indiceGastoData = "CREATE INDEX index_dataGasto on gasto" +
                " (dataGasto);";
        // The composite indexes below pair dataGasto or id_categoria with a second column, so a
        // filter on the leading column plus that column can be served by one index.
        db.execSQL(indiceGastoData);

        String indiceGastoPago = "CREATE INDEX index_gasto_pago " +
                " on gasto" +
                " (dataGasto, gastoPago);";
        db.execSQL(indiceGastoPago);

        String indiceGastoCategoria = "CREATE INDEX index_gasto_categoria " +
                " on gasto" +
                " (id_categoria);";
        db.execSQL(indiceGastoCategoria);

        String indiceGastoCategoriaRelat = "CREATE INDEX index_gasto_categoria_xxx " +
                " on gasto" +
                " (id_categoria, dataGasto);";
        db.execSQL(indiceGastoCategoriaRelat);

        String indiceGastoValor = "CREATE INDEX index_gasto_valor " +
                " on gasto" +
                " (dataGasto, valor);";
        db.execSQL(indiceGastoValor);

        String indiceGastoRepetido = "CREATE INDEX index_gastoFoiRepetido " +
                " on gasto" +
                " (registroFoiRepetido);";
        db.execSQL(indiceGastoRepetido);

        String indiceOriginaldRepetido = "CREATE INDEX index_gastoIdOriginalRepetido " +
                " on gasto" +
                " (idGastoOriginalRepetido);";
        db.execSQL(indiceOriginaldRepetido);


        //CRIA RECEITAS
        String sqlCriaReceita =
                "CREATE TABLE receita" +
                        " (_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
                        " id_categoriaReceita integer not null, " +
                        " descricao TEXT, " +
                        " valor DOUBLE , " +
                        " data DATETIME, " +
                        "receitaRecebida TEXT, " +
                        " registroFoiRepetido TEXT, " +
                        " idReceitaOriginalRepetido  INTEGER, " +
                        " numeroReplicado  INTEGER, " +
                        " quantidadeReplicado  INTEGER, " +
                        " tipoReplicarRegistro INTEGER DEFAULT 0, " +
                        "" +
                        " FOREIGN KEY(idReceitaOriginalRepetido) " +
                        "REFERENCES receita(_id), " +
                        " FOREIGN KEY(id_categoriaReceita) " +
                        "REFERENCES categoriaReceita(_id) " +
                        ");";
        // Same shape as gasto, with data, receitaRecebida and idReceitaOriginalRepetido in place
        // of the expense columns and categoriaReceita as the category table.
        db.execSQL(sqlCriaReceita);

        //CRIA INDICE RECEITAS
        String indiceDataReceita = "CREATE INDEX index_data" +
                " on receita" +
                " (data);";
        db.execSQL(indiceDataReceita);

        String indiceReceitaPago = "CREATE INDEX index_receita_pago " +
                " on receita" +
                " (data, receitaRecebida);";
        db.execSQL(indiceReceitaPago);

        String indiceReceitaCategoria = "CREATE INDEX index_receita_categoria " +
                " on receita" +
                " (id_categoriaReceita);";
        db.execSQL(indiceReceitaCategoria);

        String indiceReceitaCategoriaRelat = "CREATE INDEX index_receita_categoria_xxx " +
                " on receita" +
                " (id_categoriaReceita, data);";
        db.execSQL(indiceReceitaCategoriaRelat);

        String indiceReceitaValor = "CREATE INDEX index_receita_valor " +
                " on receita" +
                " (data, valor);";
        db.execSQL(indiceReceitaValor);

        String indiceReceitaRepetido = "CREATE INDEX index_receitaFoiRepetida " +
                "on receita" +
                " (registroFoiRepetido);";
        db.execSQL(indiceReceitaRepetido);

        String indiceReceitaOriginalRepetido = "CREATE INDEX index_receitaOriginalRepetida " +
                " on receita" +
                " (idReceitaOriginalRepetido);";
        db.execSQL(indiceReceitaOriginalRepetido);


        String sqlCriaHorarioNotficacoes =
                "CREATE TABLE horarioNotificacaoGastos" +
                        " (_id INTEGER PRIMARY KEY AUTOINCREMENT , " +
                        "ativo TEXT , " +
                        "descricaoNotificacao TEXT , " +
                        "horarioNotificacao DATETIME" +
                        ");";
        db.execSQL(sqlCriaHorarioNotficacoes);

        ContentValues valores;
        valores = new ContentValues();
        valores.put("ativo", "S");
        valores.put("descricaoNotificacao", "notificacaoGastos");
        // Today's date at 08:00. Only hour and minute are set, so seconds and milliseconds keep
        // their current values: created at 14:35:27.412, it stores 08:00:27.412 of the same day as
        // epoch milliseconds, even though that time has already passed.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.set(Calendar.HOUR_OF_DAY, 8);
        c.set(Calendar.MINUTE, 0);


        valores.put("horarioNotificacao", c.getTimeInMillis());
        db.insert("horarioNotificacaoGastos", null, valores);

        //Cria broadcast
        UtilBroadcast.INSTANCE.registareBroadcastGastoDia(c, context, CadastroGastoActivity.BROADCAST_ID_GASTOS_DIA);

        //CRIA OPERACAO MANTER SALDO DE UM MES PARA O OUTRO
        String sqlCriaManterSaldoViradaMes =
                "CREATE TABLE manterSaldoViradaMes" +
                        "(_id INTEGER PRIMARY KEY AUTOINCREMENT , " +
                        "manterSaldo TEXT " +
                        ");";
        db.execSQL(sqlCriaManterSaldoViradaMes);

        ContentValues valoresSaldo;
        valoresSaldo = new ContentValues();
        valoresSaldo.put("manterSaldo", "S");
        // A single row holding S is the initial setting for carrying the balance into the next
        // month.
        db.insert("manterSaldoViradaMes", null, valoresSaldo);

        String sqlCriaSalatoDeVirada =
                "CREATE TABLE saldoDaViradaMes" +
                        "(_id INTEGER PRIMARY KEY AUTOINCREMENT , " +
                        "ano INTEGER , " +
                        "mesAtual INTEGER , " +
                        "mesAnterior INTEGER, " +
                        " valorSaldo DOUBLE " +
                        ");";

        // Allows one balance row per (ano, mesAtual, mesAnterior); inserting the same three values
        // twice fails with a constraint error.
        String sqlIndiceArq = "CREATE UNIQUE INDEX unique_mes_ano " +
                "ON saldoDaViradaMes(ano, mesAtual, mesAnterior);";

        // The table must exist before the unique index on it is created, so these two calls must
        // stay in this order.
        db.execSQL(sqlCriaSalatoDeVirada);
        db.execSQL(sqlIndiceArq);

        //CRIA O INDICE
        String indiceSaldoViradaMes = "CREATE INDEX index_buca_saldo_anterior " +
                " on saldoDaViradaMes" +
                " (ano, mesAtual);";
        db.execSQL(indiceSaldoViradaMes);

        String indiceSaldoViradaMes1 = "CREATE INDEX index_buca_saldo_anterior_1 " +
                " on saldoDaViradaMes" +
                " (ano, mesAtual, mesAnterior);";
        db.execSQL(indiceSaldoViradaMes1);


        String sqlCirarTipoOrdena =
                "CREATE TABLE ordenacaoListas" +
                        " (_id INTEGER PRIMARY KEY AUTOINCREMENT , " +
                        "tipo TEXT , " +
                        "tipoOrdenacao INTEGER " +
                        ");";
        db.execSQL(sqlCirarTipoOrdena);

        String indiceOrdena = "CREATE INDEX index_buca_tipoOrdenacao " +
                " on ordenacaoListas" +
                " (tipo);";
        db.execSQL(indiceOrdena);

        ContentValues valoresOrdenacao;

        //Inicia ordenação na lista na aba Gastos
        valoresOrdenacao = new ContentValues();
        // One row per list, G and R, each starting with tipoOrdenacao 0; the index on tipo serves
        // lookups of that row.
        valoresOrdenacao.put("tipo", "G");
        valoresOrdenacao.put("tipoOrdenacao", 0);
        db.insert("ordenacaoListas", null, valoresOrdenacao);

        valoresOrdenacao = new ContentValues();
        valoresOrdenacao.put("tipo", "R");
        valoresOrdenacao.put("tipoOrdenacao", 0);
        db.insert("ordenacaoListas", null, valoresOrdenacao);

        String sqlCriaSenhaLogin =
                "CREATE TABLE SenhaApp" +
                        " (  _id INTEGER PRIMARY KEY AUTOINCREMENT , " +
                        "  senha text , " +
                        "  email text," +
                        "   idGoogle text " +
                        " );";

        db.execSQL(sqlCriaSenhaLogin);

        // The only CREATE here with IF NOT EXISTS. SQLite table names are case-insensitive, so
        // UsuarioDaoSQLite's writes to usuario land in this table. That DAO never sets
        // usuarioAtivo, so the rows it inserts keep NULL there.
        String sqlAlterarDUsuario =
                "CREATE TABLE IF NOT EXISTS USUARIO (" +
                        "  _id INTEGER PRIMARY KEY AUTOINCREMENT , " +
                        "  nomePrincipal text , " +
                        "  nomeSimples text," +
                        "   email text," +
                        "   senha text," +
                        "   autenticadoGoogle text," +
                        "   autenticadoFirebase text," +
                        "    idGoogle  text," +
                        "   idToken  text," +
                        "   urlImagem text," +
                        "    usuarioAtivo text " +
                        ");";

        db.execSQL(sqlAlterarDUsuario);

        String indiceUsuarioIdGoogle = "CREATE INDEX index_usuarioIdGoogle " +
                " on USUARIO" +
                " (idGoogle);";
        // Serves UsuarioDaoSQLite's update by idGoogle. The index is not unique, so that update
        // changes every row sharing one Google id.
        db.execSQL(indiceUsuarioIdGoogle);

        String indiceUsuarioAtivo = "CREATE INDEX index_usuarioAtivo " +
                " on USUARIO" +
                " (usuarioAtivo);";
        db.execSQL(indiceUsuarioAtivo);


        String sqlCriaOperacaoAutomatica =
                "CREATE TABLE operacaoAutomatica" +
                        "(  _id INTEGER PRIMARY KEY AUTOINCREMENT  " +
                        ",tipoOperacao text not null  " +
                        ",dataCriacaoOp datetime not null  " +
                        ",diaResgistrarOpeacao integer not null  " +
                        ",peridiocidadeOperacao text not null  " +
                        ",operacaoAtiva text not null  " +
                        ",descricaoOperacao text not null  " +
                        ",idCategoria integer not null  " +
                        ",valorOperacao real not null  " +
                        ",operacaoPagaRecebido text not null  " +
                        ",ultimoDiaOperacaoRegsitrada text   " +
                        ");";

        // Every column except ultimoDiaOperacaoRegsitrada is NOT NULL, so an insert must supply
        // all the others. idCategoria has no foreign key, and verificarSePodeExcluir matches it
        // together with tipoOperacao.
        db.execSQL(sqlCriaOperacaoAutomatica);
    }
}
