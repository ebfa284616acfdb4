package medida.na.gasto.gastonamedida.persistencia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Calendar;

import medida.na.gasto.gastonamedida.entidade.Gasto;
import medida.na.gasto.gastonamedida.entidade.SaldoDaViradaMes;
import medida.na.gasto.gastonamedida.entidade.SenhaApp;
import medida.na.gasto.gastonamedida.enums.EnumTipoAgrupamento;
import medida.na.gasto.gastonamedida.enums.EnumTipoOperacao;
import medida.na.gasto.gastonamedida.enums.GastoPago;

@RunWith(RobolectricTestRunner.class)
public class GastoNaMedidaDataHelperTest {

    @Test
    public void bancoDaVersao3ChegaNaVersao12ComAsTabelasQueOCodigoLe() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase antigo = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("GastoNaMedida.db"), null);
        antigo.execSQL("CREATE TABLE categoria (_id INTEGER PRIMARY KEY AUTOINCREMENT, descricao TEXT)");
        antigo.execSQL("CREATE TABLE categoriaReceita (_id INTEGER PRIMARY KEY AUTOINCREMENT, descricao TEXT)");
        antigo.execSQL("CREATE TABLE gasto (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_categoria INTEGER, descricao TEXT, valor DOUBLE, dataGasto DATETIME, gastoPago TEXT)");
        antigo.execSQL("CREATE TABLE receita (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_categoriaReceita INTEGER, descricao TEXT, valor DOUBLE, data DATETIME, receitaRecebida TEXT)");
        antigo.execSQL("CREATE TABLE operacoesAutomaticas (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        antigo.execSQL("CREATE TABLE parametros (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        antigo.execSQL("INSERT INTO categoria (descricao) VALUES ('Casa')");
        antigo.execSQL("INSERT INTO gasto (id_categoria, descricao, valor, dataGasto, gastoPago) VALUES (1, 'Luz', 80.5, ?, 'N')",
                new Object[]{Calendar.getInstance().getTimeInMillis()});
        antigo.setVersion(3);
        antigo.close();

        SQLiteDatabase db = new GastoNaMedidaDataHelper(context).getWritableDatabase();
        assertEquals(12, db.getVersion());
        for (String tabela : new String[]{"ordenacaoListas", "horarioNotificacaoGastos", "manterSaldoViradaMes",
                "saldoDaViradaMes", "SenhaApp", "USUARIO", "operacaoAutomatica"}) {
            Cursor c = db.rawQuery("select count(*) from sqlite_master where type = 'table' and name = ?", new String[]{tabela});
            c.moveToFirst();
            assertEquals(tabela, 1, c.getInt(0));
            c.close();
        }
        db.close();

        // the old expense is read with the columns added by the upgrade: a header and its row
        assertEquals(2, new GastoDao(context).listarNew(Calendar.getInstance(), GastoPago.T, new java.util.ArrayList<>()).size());
        assertEquals(EnumTipoAgrupamento.POR_CATEGORIA, new TipoOrdenacaoDaoSqlite(context).buscar(EnumTipoOperacao.GASTO));
        assertTrue(new HorarioNotificacaoGastosDao(context).buscar() != null);
    }

    @Test
    public void contagemSaldoESenhaComoForamGuardados() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // an overdue expense late in a past month is counted as its list shows it
        Calendar dia5 = Calendar.getInstance();
        dia5.add(Calendar.MONTH, -2);
        dia5.set(Calendar.DAY_OF_MONTH, 5);
        Gasto gasto = new Gasto();
        gasto.setDescricao("Luz");
        gasto.setValor(new BigDecimal("80.50"));
        gasto.setDataGasto((Calendar) dia5.clone());
        gasto.getDataGasto().set(Calendar.DAY_OF_MONTH, 20);
        gasto.setGastoPago(GastoPago.N);
        gasto.getCategoria().setId(1);
        GastoDao gastoDao = new GastoDao(context);
        gastoDao.incluir(gasto);
        assertEquals(2, gastoDao.listaGastosAtrasadosMesesPassados(dia5, GastoPago.N).size());
        assertEquals(Integer.valueOf(1), gastoDao.buscaQuantidadeGastosAtrasadosMesPassados(dia5, GastoPago.N));

        // a kept balance with cents reads back as kept
        SaldoDaViradaMes saldo = new SaldoDaViradaMes();
        saldo.setAno(2024);
        saldo.setMesAtual(2);
        saldo.setMesAnterior(1);
        saldo.setValorSaldo(new BigDecimal("-299.10"));
        new SaldoDaViradaMesDaoSqlite(context).inserir(saldo);
        assertEquals(new BigDecimal("-299.1"), new SaldoDaViradaMesDaoSqlite(context).buscar(2024, 2).getValorSaldo());

        // a password changed with no Google id is kept and reported done
        SenhaApp senha = new SenhaApp();
        senha.setSenha("abc");
        UsuarioDaoSQLite usuarioDao = new UsuarioDaoSQLite(context);
        assertEquals(Integer.valueOf(1), usuarioDao.alterarSenha(senha, context));
        assertTrue(usuarioDao.validarLogin("abc", context));
    }
}
