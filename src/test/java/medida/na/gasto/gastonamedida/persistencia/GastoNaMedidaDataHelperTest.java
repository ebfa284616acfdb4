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

import java.util.Calendar;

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
}
