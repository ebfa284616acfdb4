/*
 * Reads and writes expense rows in the gasto table of the app's SQLite database, usually joined
 * with categoria, for inserts, updates, deletes, monthly and daily lists, counts and totals. Most
 * public methods get a database from the shared helper, run one statement or query, and close the
 * database and the helper before returning, so calls need no particular order and each one reopens
 * the database. Dates are stored as epoch milliseconds, and each query turns the Calendar it
 * receives into a start and end range of millis. The list methods build Gasto objects from a fixed
 * column order, and the sectioned views insert CabecalhoDivisor headers between them so the result
 * can back a list of Item.
 */
package medida.na.gasto.gastonamedida.persistencia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.entidade.AnosData;
import medida.na.gasto.gastonamedida.entidade.CabecalhoDivisor;
import medida.na.gasto.gastonamedida.entidade.CategoriaFiltro;
import medida.na.gasto.gastonamedida.entidade.CategoriaGasto;
import medida.na.gasto.gastonamedida.entidade.Gasto;
import medida.na.gasto.gastonamedida.entidade.GastoPorCategoria;
import medida.na.gasto.gastonamedida.enums.EnumSimNao;
import medida.na.gasto.gastonamedida.enums.EnumTipoReplicarRegistro;
import medida.na.gasto.gastonamedida.enums.GastoPago;
import medida.na.gasto.gastonamedida.exceptions.ErroaAoGravarDados;
import medida.na.gasto.gastonamedida.interfaces.Item;
import medida.na.gasto.gastonamedida.util.Util;
import medida.na.gasto.gastonamedida.util.UtilDatas;

public class GastoDao {

	/**
	 * Shared by every method. The database it hands out is closed at the end of most calls, and
	 * later calls reopen it through getReadableDatabase or getWritableDatabase.
	 */
	GastoNaMedidaDataHelper helper;
	/**
	 * Needed by listarTodosAnos to read a string resource and by deletarDadosApp to pass to
	 * Util.iniciaConfiguraBD.
	 */
	Context context;

	/**
	 * Creates one helper per DAO; no database is opened until a method asks for one.
	 */
	public GastoDao(Context context) {
		this.helper = new GastoNaMedidaDataHelper(context);
		this.context = context;
	}

	/**
	 * Deletes only the row whose _id equals idGasto. Copies that point at it through
	 * idGastoOriginalRepetido are left in place; deletarTodosGastosReplicados removes those. If no
	 * row matches, delete affects zero rows and nothing is thrown.
	 */
	public void excluir(Long idGasto) throws ErroaAoGravarDados {
		SQLiteDatabase db = helper.getWritableDatabase();
		try{
			db.delete("gasto", "_id = ?",
					new String[] { idGasto.toString() });
		} catch (Exception e) {
			// Only the message is carried into ErroaAoGravarDados; the original exception is not
			// passed on as its cause.
			throw new ErroaAoGravarDados(e.getMessage());
		}
	}

	/**
	 * Removes every row whose idGastoOriginalRepetido equals idRecebido and returns the row count
	 * that SQLiteDatabase.delete reports. For example, if rows 11 and 12 were replicated from 10,
	 * passing 10 deletes both and returns 2. Row 10 itself is removed only if its own
	 * idGastoOriginalRepetido also holds 10.
	 */
	public Integer deletarTodosGastosReplicados(Long idRecebido)
			throws Exception {

		// excluir gastos replicados
		Integer quantidadeDlete = 0;
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			quantidadeDlete = db.delete("gasto", "idGastoOriginalRepetido = ?",
					new String[] { idRecebido.toString() });
			return quantidadeDlete;
		} catch (Exception e) {
			throw new ErroaAoGravarDados(e.getMessage());
		}
	}

	/**
	 * Copies the description, value, paid flag and category of gasto onto every row that shares
	 * its idGastoOriginalRepetido, so one edit reaches a whole replicated series. dataGasto and
	 * the replication counters are not put in values, so each copy keeps its own date and position
	 * in the series. gasto.getIdOriginalRegestroRepetido() must be non-null, because toString is
	 * called on it.
	 */
	public void alterarTodosGastosReplicados(Gasto gasto) throws Exception {
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put("descricao", gasto.getDescricao());
		// The value is stored as BigDecimal text, so 12.50 is stored as "12.50". The read paths
		// get it back through getDouble.
		values.put("valor", gasto.getValor().toString());
		// The paid flag is stored as the enum's toString text. The list methods compare the column
		// with 'S' and 'N', and the count and sum methods bind gastoPago.toString() against the
		// same column.
		values.put("gastoPago", gasto.getGastoPago().toString());
		values.put("id_categoria", gasto.getCategoria().getId());

		// update de gastos replicados
		try {
			// Matches on idGastoOriginalRepetido only. Every row in the series is updated, and the
			// original is included only if its own column holds the same id.
			db.update("gasto", values, "idGastoOriginalRepetido=?",
					new String[] { gasto.getIdOriginalRegestroRepetido()
							.toString() });
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		} finally {
			// These closes sit in finally, so they run even when the update throws; the next call
			// reopens the database through the helper.
			db.close();
			helper.close();
		}
	}

	/**
	 * Rewrites every column of the row with gasto's _id except idGastoOriginalRepetido, so an edit
	 * never attaches a gasto to a replicated series or detaches it from one. An id that is not
	 * present updates zero rows and raises no error.
	 */
	public void alterar(Gasto gasto) throws Exception {

		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put("descricao", gasto.getDescricao());
		values.put("valor", gasto.getValor().toString());
		values.put("gastoPago", gasto.getGastoPago().toString());

		DateFormat dtf = DateFormat.getDateInstance(DateFormat.YEAR_FIELD);
		// The date is stored as epoch milliseconds, and every range query in this class compares
		// against these millis.
		values.put("dataGasto", gasto.getDataGasto().getTimeInMillis());

		values.put("id_categoria", gasto.getCategoria().getId());

		// A null flag is stored as an empty string. The readers treat anything other than "S" as
		// EnumSimNao.NAO, so a null flag is read back as NAO.
		values.put("registroFoiRepetido", gasto.getRegistroFoiRepeido() == null ? "" : gasto
				.getRegistroFoiRepeido().getCodigo());

		values.put("numeroReplicado", gasto.getNumeroReplicado());

		values.put("quantidadeReplicado", gasto.getQuantidadeReplicado());

		// getTipoReplicarRegistro() must be non-null. The list methods map codes 0, 1 and 2 back
		// to MENSALMENTE, QUINZENALMENTE and SEMANALMENTE.
		values.put("tipoReplicarRegistro", gasto.getTipoReplicarRegistro()
				.getCodigo());

		String[] where = new String[] { String.valueOf(gasto.getId()) };

		try {

			db.update("gasto", values, "_id=?", where);

		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		} finally {
			db.close();
			helper.close();
		}
	}

	/**
	 * Inserts one row with every column, including idGastoOriginalRepetido, and returns the new
	 * row id. SQLiteDatabase.insert reports a failed insert by returning -1 rather than by
	 * throwing, so a constraint failure can come back as -1 instead of through the catch.
	 */
	public Long incluir(Gasto gasto) throws Exception {

		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put("descricao", gasto.getDescricao());
		values.put("valor", gasto.getValor().toString());
		values.put("id_categoria", gasto.getCategoria().getId());
		values.put("gastoPago", gasto.getGastoPago().toString());
		values.put("registroFoiRepetido",
				gasto.getRegistroFoiRepeido() == null ? "" : gasto
						.getRegistroFoiRepeido().getCodigo());
		// Stored as given, null included. deletarTodosGastosReplicados and
		// alterarTodosGastosReplicados select rows by this value.
		values.put("idGastoOriginalRepetido",
				gasto.getIdOriginalRegestroRepetido());

		values.put("dataGasto", gasto.getDataGasto().getTimeInMillis());

		values.put("numeroReplicado", gasto.getNumeroReplicado());

		values.put("quantidadeReplicado", gasto.getQuantidadeReplicado());

		values.put("tipoReplicarRegistro", gasto.getTipoReplicarRegistro()
				.getCodigo());

		try {

			// finally closes the database only after insert has produced the id, so the returned
			// value is not affected.
			return db.insert("gasto", null, values);

		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		} finally {
			db.close();
			helper.close();
		}
	}

	/**
	 * Counts gastos with the given paid status, from the start of mesAno's own day through the
	 * last second of its month. For mesAno = 10 March, the range is 10 March 00:00:00 to 31 March
	 * 23:59:59, with both ends included. gastoPago must be non-null, because its toString is bound
	 * as a parameter.
	 */
	public Integer buscaQuantidadeGastosNaoPagos(Calendar mesAno,
			GastoPago gastoPago) {

		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor c = null;
		Calendar dataInicio = Calendar.getInstance();
		Calendar dataFim = Calendar.getInstance();

		Integer quantidade = 0;

		// Calendar.set with six fields leaves MILLISECOND unchanged, so both bounds keep the
		// current millisecond from getInstance. For example, a start of 00:00:00.437 excludes a
		// gasto stored at 00:00:00.200. Every range in this class is built the same way.
		dataInicio.set(mesAno.get(Calendar.YEAR), mesAno.get(Calendar.MONTH),
				mesAno.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		dataFim.set(mesAno.get(Calendar.YEAR), mesAno.get(Calendar.MONTH),
				mesAno.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);

		StringBuilder queryTotal = new StringBuilder(
				"SELECT count(g._id)   FROM gasto g  ");

		queryTotal.append(" where dataGasto >= ? and dataGasto <= ? ");

		queryTotal.append(" and g.gastoPago = ? ");

		c = db.rawQuery(
				queryTotal.toString(),
				new String[] { String.valueOf(dataInicio.getTimeInMillis()),
						String.valueOf(dataFim.getTimeInMillis()),
						gastoPago.toString() });

		// count() always returns exactly one row, so quantidade stays 0 only when no row matched.
		if (c.moveToNext()) {
			quantidade = c.getInt(0);
		}

		db.close();
		c.close();
		helper.close();
		return quantidade;

	}

	/**
	 * Counts gastos with the given paid status from the first of mesAno's month up to, but not
	 * including, the start of mesAno's day. For mesAno = 15 March, a gasto on 14 March at 23:00
	 * counts and one on 15 March at 08:00 does not. When mesAno is the 1st, the range is empty and
	 * the result is 0.
	 */
	public Integer buscaQuantidadeGastosAtrasados(Calendar mesAno,
			GastoPago gastoPago) {

		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor c = null;
		Integer quantidade = 0;

		Calendar dataInicio = Calendar.getInstance();
		Calendar dataFim = Calendar.getInstance();

		// getActualMinimum of DAY_OF_MONTH is 1 in the Gregorian calendar, so the range starts on
		// the first of the month whatever day mesAno holds.
		dataInicio.set(mesAno.get(Calendar.YEAR), mesAno.get(Calendar.MONTH),
				mesAno.getActualMinimum(Calendar.DAY_OF_MONTH), 0, 0, 0);
		// Hour, minute and second are set to zero on mesAno's day, so the end is the first instant
		// of that day; the strict < in the query then leaves that whole day out.
		dataFim.set(mesAno.get(Calendar.YEAR), mesAno.get(Calendar.MONTH),
				mesAno.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

		// conta os gastos
		StringBuilder queryTotal = new StringBuilder(
				"SELECT count(g._id)   FROM gasto g  ");

		queryTotal.append(" where dataGasto >= ? and dataGasto < ? ");

		queryTotal.append(" and g.gastoPago = ? ");

		c = db.rawQuery(
				queryTotal.toString(),
				new String[] { String.valueOf(dataInicio.getTimeInMillis()),
						String.valueOf(dataFim.getTimeInMillis()),
						gastoPago.toString() });

		if (c.moveToNext()) {
			quantidade = c.getInt(0);
		}

		db.close();
		c.close();
		helper.close();
		return quantidade;

	}

	/**
	 * Counts from the first of the month up to 23:59:59 on its last day, the range
	 * listaGastosAtrasadosMesesPassados lists; with the strict "<" only the final second is excluded.
	 */
	public Integer buscaQuantidadeGastosAtrasadosMesPassados(Calendar mesAno,
			GastoPago gastoPago) {

		// encontrar gastos ditos atrasados
		Cursor c = null;

		SQLiteDatabase db = helper.getReadableDatabase();

		Calendar dataInicio = Calendar.getInstance();
		Calendar dataFim = Calendar.getInstance();

		Integer quantidade = 0;

		dataInicio.set(mesAno.get(Calendar.YEAR), mesAno.get(Calendar.MONTH),
				mesAno.getActualMinimum(Calendar.DAY_OF_MONTH), 0, 0, 0);
		dataFim.set(mesAno.get(Calendar.YEAR), mesAno.get(Calendar.MONTH),
				mesAno.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);

		StringBuilder queryTotal = new StringBuilder(
				"SELECT count(g._id)   FROM gasto g  ");

		queryTotal.append(" where dataGasto >= ? and dataGasto < ? ");

		queryTotal.append(" and g.gastoPago = ? ");

		c = db.rawQuery(
				queryTotal.toString(),
				new String[] { String.valueOf(dataInicio.getTimeInMillis()),
						String.valueOf(dataFim.getTimeInMillis()),
						gastoPago.toString() });

		if (c.moveToNext()) {
			quantidade = c.getInt(0);
		}

		db.close();
		c.close();
		helper.close();
		return quantidade;

	}

	/**
	 * Sums valor for each category description over the whole month of mesAno and returns one
	 * GastoPorCategoria per description, carrying the id of a category row in that group. Grouping
	 * is by description text, so two categories with the same description come back as a single
	 * entry. A month with no gastos returns an empty list.
	 */
	public ArrayList<GastoPorCategoria> listarGastosPorCategoria(Calendar mesAno) {

		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor c = null;
		Calendar dataInicio = Calendar.getInstance();
		Calendar dataFim = Calendar.getInstance();

		dataInicio.set(mesAno.get(Calendar.YEAR), mesAno.get(Calendar.MONTH),
				mesAno.getActualMinimum(Calendar.DAY_OF_MONTH), 0, 0, 0);
		dataFim.set(mesAno.get(Calendar.YEAR), mesAno.get(Calendar.MONTH),
				mesAno.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);

		StringBuilder queryTotal = new StringBuilder(
				"SELECT cat._id,  cat.descricao,  sum(g.valor)  FROM gasto g, categoria cat  ");

		queryTotal.append(" where cat._id = g.id_categoria ");

		queryTotal.append(" and dataGasto >= ? and dataGasto <= ? ");

		queryTotal.append(" group by cat.descricao ");

		c = db.rawQuery(
				queryTotal.toString(),
				new String[] { String.valueOf(dataInicio.getTimeInMillis()),
						String.valueOf(dataFim.getTimeInMillis()) });

		ArrayList<GastoPorCategoria> dados = new ArrayList<GastoPorCategoria>();

		while (c.moveToNext()) {

			// sum() comes back as a double, and BigDecimal.valueOf takes the double's shortest
			// decimal form, so the total has double precision; 10.1 plus 20.2 comes back as
			// 30.299999999999997.
			GastoPorCategoria gr = new GastoPorCategoria(c.getLong(0),
					c.getString(1), BigDecimal.valueOf(c.getDouble(2)));

			dados.add(gr);
		}

		db.close();
		c.close();
		helper.close();
		return dados;

	}

	/**
	 * Builds the category filter that the listing queries append. For ids 4 and 7 it returns "and
	 * cat._id in (4, 7)"; for a null or empty list it returns "", which adds no filter. Ids are
	 * written into the SQL text rather than bound, so each getId() must be non-null. The leading
	 * "and" relies on the caller having already opened a where clause.
	 */
	private String preparaSelectInCategorias(List<CategoriaFiltro> categoriasEscolhidas){
	
		StringBuilder sql  = new StringBuilder();
		if(categoriasEscolhidas  != null &&
			categoriasEscolhidas.size() > BigDecimal.ZERO.intValue()){
				for (CategoriaFiltro categoriaFiltro : categoriasEscolhidas) {
					// An empty builder marks the first id, which opens the in-list; each later id
					// is joined with a comma.
					if(sql.length() == BigDecimal.ZERO.intValue()){
						sql.append("and cat._id in ("+categoriaFiltro.getId().toString());	
					}else{
						sql.append(", "+categoriaFiltro.getId().toString());
					}
				}
				// This point is reached only after at least one id has been added, so the
				// parenthesis always closes a non-empty list.
				sql.append(")");
		}
	return sql.toString();
	}
	
	/**
	 * Lists the month of mesAno as sections: a CabecalhoDivisor for each category description,
	 * followed by that category's gastos, newest first. A gastoPago of S or N filters by paid
	 * status; null or any other value lists both, because the comparison is called on the
	 * constant. A non-empty categoriasEscolhidas narrows the result to those category ids.
	 */
	public ArrayList<Item> listarNew(Calendar mesAno, GastoPago gastoPago, List<CategoriaFiltro> categoriasEscolhidas) {

		ArrayList<Item> dados = new ArrayList<Item>();

		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor c = null;
		Calendar dataInicio = Calendar.getInstance();
		Calendar dataFim = Calendar.getInstance();
		
		dataInicio.set(mesAno.get(Calendar.YEAR), mesAno.get(Calendar.MONTH),
				mesAno.getActualMinimum(Calendar.DAY_OF_MONTH), 0, 0, 0);
		dataFim.set(mesAno.get(Calendar.YEAR), mesAno.get(Calendar.MONTH),
				mesAno.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
		long dataDe = dataInicio.getTimeInMillis();
		long dataAta = dataFim.getTimeInMillis();


		StringBuilder queryTotal = new StringBuilder(
				"SELECT g._id,  g.descricao,  g.valor,  g.dataGasto,  g.gastoPago,   cat._id,  cat.descricao ,"
						+ "  g.registroFoiRepetido , "
						+ "  g.idGastoOriginalRepetido,  "
						+ "  g.numeroReplicado ,  " 
						+ "  g.quantidadeReplicado, "
						+ "  g.tipoReplicarRegistro  "
						+ "  FROM gasto g, categoria cat  ");

		queryTotal.append(" where cat._id = g.id_categoria ");

		// The paid status is written into the SQL as a literal, so the parameter array holds only
		// the two dates.
		if (GastoPago.S.equals(gastoPago)) {
			queryTotal.append("and g.gastoPago = 'S' ");
		} else if (GastoPago.N.equals(gastoPago)) {
			queryTotal.append("and g.gastoPago = 'N' ");
		} else {
			queryTotal.append(" ");
		}

		queryTotal.append(preparaSelectInCategorias(categoriasEscolhidas));
		
		
		// between includes both ends, which matches the range from the first of the month at
		// 00:00:00 to the last day at 23:59:59.
		queryTotal.append(" and dataGasto between  ? and  ? ");
		

		// Sorting by category description first puts equal descriptions next to each other, which
		// the header logic below relies on.
		queryTotal
				.append(" order  by cat.descricao, g.dataGasto desc");

		c = db.rawQuery(queryTotal.toString(), new String[]{String.valueOf(dataDe), String.valueOf(dataAta)});

		// Starts empty, so the first row opens a header unless its own description is empty.
		String descricaoCategoriaAnterior = "";

		// A header is added only when the description changes from the previous row. Rows in
		// categories Casa, Casa, Lazer give [header Casa, gasto, gasto, header Lazer, gasto].
		while (c.moveToNext()) {

			// verifico a descricao da categoria se foi mudado
			if (!descricaoCategoriaAnterior.equals(c.getString(6))) {

				CabecalhoDivisor cabecalho = new CabecalhoDivisor();
				cabecalho.setDescricao(c.getString(6));

				dados.add(cabecalho);
			}

			descricaoCategoriaAnterior = c.getString(6);
			// fim verificao

			Gasto conta = new Gasto();

			conta.setId(c.getLong(0));
			conta.setDescricao(c.getString(1));

			CategoriaGasto cat = new CategoriaGasto();

			conta.setValor(BigDecimal.valueOf(c.getDouble(2)));

			Calendar calendar = Calendar.getInstance();
			// dataGasto is read as text and parsed, so the column must hold a whole number of
			// milliseconds; a null or fractional value makes parseLong throw.
			calendar.setTimeInMillis(Long.parseLong(c.getString(3)));
			conta.setDataGasto(calendar);

			// Any value other than "S", null included, becomes GastoPago.N.
			if ("S".equals(c.getString(4))) {
				conta.setGastoPago(GastoPago.S);
			} else {
				conta.setGastoPago(GastoPago.N);
			}

			cat.setId(c.getInt(5));
			cat.setDsecricao(c.getString(6));

			conta.setCategoria(cat);

			conta.setRegistroFoiRepeido("S".equals(c.getString(7)) ? EnumSimNao.SIM
					: EnumSimNao.NAO);
			conta.setIdOriginalRegestroRepetido(c.getLong(8));

			conta.setNumeroReplicado(c.getInt(9));

			conta.setQuantidadeReplicado(c.getInt(10));

			Integer tipoReplicarRegistro = c.getInt(11);

			// Any code other than 0, 1 or 2 leaves tipoReplicarRegistro at the value a new Gasto
			// has.
			if (tipoReplicarRegistro.intValue() == 0) {
				conta.setTipoReplicarRegistro(EnumTipoReplicarRegistro.MENSALMENTE);
			} else if (tipoReplicarRegistro.intValue() == 1) {
				conta.setTipoReplicarRegistro(EnumTipoReplicarRegistro.QUINZENALMENTE);
			} else if (tipoReplicarRegistro.intValue() == 2) {
				conta.setTipoReplicarRegistro(EnumTipoReplicarRegistro.SEMANALMENTE);
			}

			dados.add(conta);
		}

		db.close();
		c.close();
		helper.close();
		return dados;

	}

	/**
	 * Gives the same sectioned output as listarNew, but for the whole month of mesAno with a
	 * required paid status and no category filter. gastoPago must be non-null, because its
	 * toString is bound as the third parameter.
	 */
	public ArrayList<Item> listaGastosApagarMesSeguintes(Calendar mesAno,
			GastoPago gastoPago) {

		ArrayList<Item> dados = new ArrayList<Item>();

		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor c = null;
		Calendar dataInicio = Calendar.getInstance();
		Calendar dataFim = Calendar.getInstance();

		dataInicio.set(mesAno.get(Calendar.YEAR), mesAno.get(Calendar.MONTH),
				mesAno.getActualMinimum(Calendar.DAY_OF_MONTH), 0, 0, 0);
		dataFim.set(mesAno.get(Calendar.YEAR), mesAno.get(Calendar.MONTH),
				mesAno.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);

		StringBuilder queryTotal = new StringBuilder(
				"SELECT g._id,  g.descricao,  g.valor,  g.dataGasto,  g.gastoPago,   cat._id,  cat.descricao ,"
						+ "  g.registroFoiRepetido , "
						+ "  g.idGastoOriginalRepetido,  "
						+ "  g.numeroReplicado ,  "
						+ "  g.quantidadeReplicado, " 
						+ "  g.tipoReplicarRegistro  "
						+ "  FROM gasto g, categoria cat  ");

		queryTotal.append(" where dataGasto >= ? and dataGasto <= ? ");

		queryTotal.append(" and g.gastoPago = ? ");

		queryTotal.append(" and cat._id = g.id_categoria ");

		queryTotal
				.append(" order  by cat.descricao, g.dataGasto desc ");

		c = db.rawQuery(
				queryTotal.toString(),
				new String[] { String.valueOf(dataInicio.getTimeInMillis()),
						String.valueOf(dataFim.getTimeInMillis()),
						gastoPago.toString() });

		String descricaoCategoriaAnterior = "";

		while (c.moveToNext()) {

			// verifico a descricao da categoria se foi mudado
			if (!descricaoCategoriaAnterior.equals(c.getString(6))) {

				CabecalhoDivisor cabecalho = new CabecalhoDivisor();
				cabecalho.setDescricao(c.getString(6));

				dados.add(cabecalho);
			}

			descricaoCategoriaAnterior = c.getString(6);
			// fim verificao

			Gasto conta = new Gasto();

			conta.setId(c.getLong(0));
			conta.setDescricao(c.getString(1));

			CategoriaGasto cat = new CategoriaGasto();

			conta.setValor(BigDecimal.valueOf(c.getDouble(2)));

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(Long.parseLong(c.getString(3)));
			conta.setDataGasto(calendar);

			if ("S".equals(c.getString(4))) {
				conta.setGastoPago(GastoPago.S);
			} else {
				conta.setGastoPago(GastoPago.N);
			}

			cat.setId(c.getInt(5));
			cat.setDsecricao(c.getString(6));

			conta.setCategoria(cat);

			conta.setRegistroFoiRepeido("S".equals(c.getString(7)) ? EnumSimNao.SIM
					: EnumSimNao.NAO);
			conta.setIdOriginalRegestroRepetido(c.getLong(8));

			conta.setNumeroReplicado(c.getInt(9));

			conta.setQuantidadeReplicado(c.getInt(10));

			Integer tipoReplicarRegistro = c.getInt(11);

			if (tipoReplicarRegistro.intValue() == 0) {
				conta.setTipoReplicarRegistro(EnumTipoReplicarRegistro.MENSALMENTE);
			} else if (tipoReplicarRegistro.intValue() == 1) {
				conta.setTipoReplicarRegistro(EnumTipoReplicarRegistro.QUINZENALMENTE);
			} else if (tipoReplicarRegistro.intValue() == 2) {
				conta.setTipoReplicarRegistro(EnumTipoReplicarRegistro.SEMANALMENTE);
			}

			dados.add(conta);
		}

		db.close();
		c.close();
		helper.close();
		return dados;

	}

	/**
	 * Sectioned list of gastos with the given paid status, from the start of mesAno's own day to
	 * the end of its month. For mesAno = 20 April, the range is 20 April 00:00:00 to 30 April
	 * 23:59:59. The days before the 20th form the range that listaGastosAtrasados uses.
	 */
	public ArrayList<Item> listaGastosApagar(Calendar mesAno,
			GastoPago gastoPago) {

		ArrayList<Item> dados = new ArrayList<Item>();

		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor c = null;
		Calendar dataInicio = Calendar.getInstance();
		Calendar dataFim = Calendar.getInstance();

		dataInicio.set(mesAno.get(Calendar.YEAR), mesAno.get(Calendar.MONTH),
				mesAno.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		dataFim.set(mesAno.get(Calendar.YEAR), mesAno.get(Calendar.MONTH),
				mesAno.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);

		StringBuilder queryTotal = new StringBuilder(
				"SELECT g._id,  g.descricao,  g.valor,  g.dataGasto,  g.gastoPago,   cat._id,  cat.descricao ,"
						+ "  g.registroFoiRepetido , "
						+ "  g.idGastoOriginalRepetido,  "
						+ "  g.numeroReplicado ,  "
						+ "  g.quantidadeReplicado, " 
						+ "  g.tipoReplicarRegistro  "
						+ "  FROM gasto g, categoria cat  ");

		queryTotal.append(" where dataGasto >= ? and dataGasto <= ? ");

		queryTotal.append(" and g.gastoPago = ? ");

		queryTotal.append(" and cat._id = g.id_categoria ");

		queryTotal
				.append(" order  by cat.descricao, g.dataGasto desc ");

		c = db.rawQuery(
				queryTotal.toString(),
				new String[] { String.valueOf(dataInicio.getTimeInMillis()),
						String.valueOf(dataFim.getTimeInMillis()),
						gastoPago.toString() });

		String descricaoCategoriaAnterior = "";

		while (c.moveToNext()) {

			// verifico a descricao da categoria se foi mudado
			if (!descricaoCategoriaAnterior.equals(c.getString(6))) {

				CabecalhoDivisor cabecalho = new CabecalhoDivisor();
				cabecalho.setDescricao(c.getString(6));

				dados.add(cabecalho);
			}

			descricaoCategoriaAnterior = c.getString(6);
			// fim verificao

			Gasto conta = new Gasto();

			conta.setId(c.getLong(0));
			conta.setDescricao(c.getString(1));

			CategoriaGasto cat = new CategoriaGasto();

			conta.setValor(BigDecimal.valueOf(c.getDouble(2)));

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(Long.parseLong(c.getString(3)));
			conta.setDataGasto(calendar);

			if ("S".equals(c.getString(4))) {
				conta.setGastoPago(GastoPago.S);
			} else {
				conta.setGastoPago(GastoPago.N);
			}

			cat.setId(c.getInt(5));
			cat.setDsecricao(c.getString(6));

			conta.setCategoria(cat);

			conta.setRegistroFoiRepeido("S".equals(c.getString(7)) ? EnumSimNao.SIM
					: EnumSimNao.NAO);
			conta.setIdOriginalRegestroRepetido(c.getLong(8));

			conta.setNumeroReplicado(c.getInt(9));

			conta.setQuantidadeReplicado(c.getInt(10));

			Integer tipoReplicarRegistro = c.getInt(11);

			if (tipoReplicarRegistro.intValue() == 0) {
				conta.setTipoReplicarRegistro(EnumTipoReplicarRegistro.MENSALMENTE);
			} else if (tipoReplicarRegistro.intValue() == 1) {
				conta.setTipoReplicarRegistro(EnumTipoReplicarRegistro.QUINZENALMENTE);
			} else if (tipoReplicarRegistro.intValue() == 2) {
				conta.setTipoReplicarRegistro(EnumTipoReplicarRegistro.SEMANALMENTE);
			}

			dados.add(conta);
		}

		db.close();
		c.close();
		helper.close();
		return dados;

	}

	/**
	 * Sectioned list for the whole month of mesAno with the given paid status. It uses the same
	 * range and strict upper bound as buscaQuantidadeGastosAtrasadosMesPassados.
	 */
	public ArrayList<Item> listaGastosAtrasadosMesesPassados(Calendar mesAno,
			GastoPago gastoPago) {

		ArrayList<Item> dados = new ArrayList<Item>();

		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor c = null;
		Calendar dataInicio = Calendar.getInstance();
		Calendar dataFim = Calendar.getInstance();

		dataInicio.set(mesAno.get(Calendar.YEAR), mesAno.get(Calendar.MONTH),
				mesAno.getActualMinimum(Calendar.DAY_OF_MONTH), 0, 0, 0);
		dataFim.set(mesAno.get(Calendar.YEAR), mesAno.get(Calendar.MONTH),
				mesAno.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);

		StringBuilder queryTotal = new StringBuilder(
				"SELECT g._id,  g.descricao,  g.valor,  g.dataGasto,  g.gastoPago,   cat._id,  cat.descricao ,"
						+ "  g.registroFoiRepetido , "
						+ "  g.idGastoOriginalRepetido,  "
						+ "  g.numeroReplicado ,  "
						+ "  g.quantidadeReplicado, " 
						+ "  g.tipoReplicarRegistro  "
						+ "  FROM gasto g, categoria cat  ");

		queryTotal.append(" where dataGasto >= ? and dataGasto < ? ");

		queryTotal.append(" and g.gastoPago = ? ");

		queryTotal.append(" and cat._id = g.id_categoria ");

		queryTotal
				.append(" order  by cat.descricao, g.dataGasto desc ");

		c = db.rawQuery(
				queryTotal.toString(),
				new String[] { String.valueOf(dataInicio.getTimeInMillis()),
						String.valueOf(dataFim.getTimeInMillis()),
						gastoPago.toString() });

		String descricaoCategoriaAnterior = "";

		while (c.moveToNext()) {

			// verifico a descricao da categoria se foi mudado
			if (!descricaoCategoriaAnterior.equals(c.getString(6))) {

				CabecalhoDivisor cabecalho = new CabecalhoDivisor();
				cabecalho.setDescricao(c.getString(6));

				dados.add(cabecalho);
			}

			descricaoCategoriaAnterior = c.getString(6);
			// fim verificao

			Gasto conta = new Gasto();

			conta.setId(c.getLong(0));
			conta.setDescricao(c.getString(1));

			CategoriaGasto cat = new CategoriaGasto();

			conta.setValor(BigDecimal.valueOf(c.getDouble(2)));

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(Long.parseLong(c.getString(3)));
			conta.setDataGasto(calendar);

			if ("S".equals(c.getString(4))) {
				conta.setGastoPago(GastoPago.S);
			} else {
				conta.setGastoPago(GastoPago.N);
			}

			cat.setId(c.getInt(5));
			cat.setDsecricao(c.getString(6));

			conta.setCategoria(cat);

			conta.setRegistroFoiRepeido("S".equals(c.getString(7)) ? EnumSimNao.SIM
					: EnumSimNao.NAO);
			conta.setIdOriginalRegestroRepetido(c.getLong(8));

			conta.setNumeroReplicado(c.getInt(9));

			conta.setQuantidadeReplicado(c.getInt(10));

			Integer tipoReplicarRegistro = c.getInt(11);

			if (tipoReplicarRegistro.intValue() == 0) {
				conta.setTipoReplicarRegistro(EnumTipoReplicarRegistro.MENSALMENTE);
			} else if (tipoReplicarRegistro.intValue() == 1) {
				conta.setTipoReplicarRegistro(EnumTipoReplicarRegistro.QUINZENALMENTE);
			} else if (tipoReplicarRegistro.intValue() == 2) {
				conta.setTipoReplicarRegistro(EnumTipoReplicarRegistro.SEMANALMENTE);
			}

			dados.add(conta);
		}

		db.close();
		c.close();
		helper.close();
		return dados;

	}

	/**
	 * Sectioned list for the range that buscaQuantidadeGastosAtrasados counts: from the 1st up to,
	 * but not including, mesAno's day, with the same paid filter. When mesAno is the 1st, it
	 * returns an empty list.
	 */
	public ArrayList<Item> listaGastosAtrasados(Calendar mesAno,
			GastoPago gastoPago) {

		ArrayList<Item> dados = new ArrayList<Item>();

		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor c = null;
		Calendar dataInicio = Calendar.getInstance();
		Calendar dataFim = Calendar.getInstance();

		dataInicio.set(mesAno.get(Calendar.YEAR), mesAno.get(Calendar.MONTH),
				mesAno.getActualMinimum(Calendar.DAY_OF_MONTH), 0, 0, 0);
		dataFim.set(mesAno.get(Calendar.YEAR), mesAno.get(Calendar.MONTH),
				mesAno.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

		StringBuilder queryTotal = new StringBuilder(
				"SELECT g._id,  g.descricao,  g.valor,  g.dataGasto,  g.gastoPago,   cat._id,  cat.descricao ,"
						+ "  g.registroFoiRepetido , "
						+ "  g.idGastoOriginalRepetido,  "
						+ "  g.numeroReplicado ,  "
						+ "  g.quantidadeReplicado, " 
						+ "  g.tipoReplicarRegistro  "
						+ "  FROM gasto g, categoria cat  ");

		queryTotal.append(" where dataGasto >= ? and dataGasto < ? ");

		queryTotal.append(" and g.gastoPago = ? ");

		queryTotal.append(" and cat._id = g.id_categoria ");

		queryTotal
				.append(" order  by cat.descricao, g.dataGasto desc ");

		c = db.rawQuery(
				queryTotal.toString(),
				new String[] { String.valueOf(dataInicio.getTimeInMillis()),
						String.valueOf(dataFim.getTimeInMillis()),
						gastoPago.toString() });

		String descricaoCategoriaAnterior = "";

		while (c.moveToNext()) {

			// verifico a descricao da categoria se foi mudado
			if (!descricaoCategoriaAnterior.equals(c.getString(6))) {

				CabecalhoDivisor cabecalho = new CabecalhoDivisor();
				cabecalho.setDescricao(c.getString(6));

				dados.add(cabecalho);
			}

			descricaoCategoriaAnterior = c.getString(6);
			// fim verificao

			Gasto conta = new Gasto();

			conta.setId(c.getLong(0));
			conta.setDescricao(c.getString(1));

			CategoriaGasto cat = new CategoriaGasto();

			conta.setValor(BigDecimal.valueOf(c.getDouble(2)));

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(Long.parseLong(c.getString(3)));
			conta.setDataGasto(calendar);

			if ("S".equals(c.getString(4))) {
				conta.setGastoPago(GastoPago.S);
			} else {
				conta.setGastoPago(GastoPago.N);
			}

			cat.setId(c.getInt(5));
			cat.setDsecricao(c.getString(6));

			conta.setCategoria(cat);

			conta.setRegistroFoiRepeido("S".equals(c.getString(7)) ? EnumSimNao.SIM
					: EnumSimNao.NAO);
			conta.setIdOriginalRegestroRepetido(c.getLong(8));

			conta.setNumeroReplicado(c.getInt(9));

			conta.setQuantidadeReplicado(c.getInt(10));

			Integer tipoReplicarRegistro = c.getInt(11);

			if (tipoReplicarRegistro.intValue() == 0) {
				conta.setTipoReplicarRegistro(EnumTipoReplicarRegistro.MENSALMENTE);
			} else if (tipoReplicarRegistro.intValue() == 1) {
				conta.setTipoReplicarRegistro(EnumTipoReplicarRegistro.QUINZENALMENTE);
			} else if (tipoReplicarRegistro.intValue() == 2) {
				conta.setTipoReplicarRegistro(EnumTipoReplicarRegistro.SEMANALMENTE);
			}

			dados.add(conta);
		}

		db.close();
		c.close();
		helper.close();
		return dados;

	}

	/**
	 * Returns one CategoriaFiltro for each category description that has at least one gasto in
	 * mesAno's month. Categories with no gasto that month are absent, and a month with no gastos
	 * gives an empty list.
	 */
	public List<CategoriaFiltro> listarCategoriasPorData(Calendar mesAno) {

		// categorias com gastos no mes

		List<CategoriaFiltro> dados = new ArrayList<CategoriaFiltro>();

		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor c = null;
		Calendar dataInicio = Calendar.getInstance();
		Calendar dataFim = Calendar.getInstance();

		dataInicio.set(mesAno.get(Calendar.YEAR), mesAno.get(Calendar.MONTH),
				mesAno.getActualMinimum(Calendar.DAY_OF_MONTH), 0, 0, 0);
		dataFim.set(mesAno.get(Calendar.YEAR), mesAno.get(Calendar.MONTH),
				mesAno.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
		long dataDe = dataInicio.getTimeInMillis();
		long dataAta = dataFim.getTimeInMillis();

	
		StringBuilder sql = new StringBuilder(
				"SELECT cat._id,  cat.descricao   FROM gasto g, categoria cat  ");
		sql.append(" where cat._id = g.id_categoria ");
		sql.append(" and dataGasto between  ? and  ? ");
		// The join produces one row per gasto; grouping by description reduces them to one row per
		// description.
		sql.append(" group  by cat.descricao");
		
		c = db.rawQuery(sql.toString(),
				new String[]{String.valueOf(dataDe), String.valueOf(dataAta)});
		
		while (c.moveToNext()) {
			CategoriaFiltro categoriaFiltro = new CategoriaFiltro();
			categoriaFiltro.setId(c.getInt(0));
			categoriaFiltro.setDescricao(c.getString(1));
			dados.add(categoriaFiltro);
		}
		db.close();
		c.close();
		helper.close();
		return dados;

	}

	/**
	 * Applies the same filters as listarNew, but sections by date: rows come newest first, and a
	 * CabecalhoDivisor holding the formatted date opens each run of rows. Unlike listarNew, equals
	 * is called on the argument, so a null gastoPago throws instead of meaning no filter.
	 */
	public ArrayList<Item> listarNewAgruptoData(Calendar mesAno, GastoPago gastoPago, List<CategoriaFiltro> categoriasEscolhidas) {

		ArrayList<Item> dados = new ArrayList<Item>();

		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor c = null;
		Calendar dataInicio = Calendar.getInstance();
		Calendar dataFim = Calendar.getInstance();

		dataInicio.set(mesAno.get(Calendar.YEAR), mesAno.get(Calendar.MONTH),
				mesAno.getActualMinimum(Calendar.DAY_OF_MONTH), 0, 0, 0);
		dataFim.set(mesAno.get(Calendar.YEAR), mesAno.get(Calendar.MONTH),
				mesAno.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
		long dataDe = dataInicio.getTimeInMillis();
		long dataAta = dataFim.getTimeInMillis();

		StringBuilder queryTotal = new StringBuilder(
				"SELECT g._id,  g.descricao,  g.valor,  g.dataGasto,  g.gastoPago,   cat._id,  cat.descricao ,"
						+ "  g.registroFoiRepetido , "
						+ "  g.idGastoOriginalRepetido,  "
						+ "  g.numeroReplicado ,  "
						+ "  g.quantidadeReplicado, "
						+ "  g.tipoReplicarRegistro  "
						+ "  FROM gasto g, categoria cat  ");
		
		
		queryTotal.append(" where cat._id = g.id_categoria ");

		if (gastoPago.equals(GastoPago.S)) {
			queryTotal.append("and g.gastoPago = 'S' ");
		} else if (gastoPago.equals(GastoPago.N)) {
			queryTotal.append("and g.gastoPago = 'N' ");
		} else {
			queryTotal.append(" ");
		}
		queryTotal.append(preparaSelectInCategorias(categoriasEscolhidas));
		
		queryTotal.append(" and dataGasto between  ? and  ? ");

		queryTotal
				.append(" order  by g.dataGasto desc, g.descricao asc  ");

		c = db.rawQuery(
				queryTotal.toString(),
				new String[] { String.valueOf(dataDe),
						String.valueOf(dataAta)});

		String dataAtual = "";

		while (c.moveToNext()) {

			// verifico se a data do gasto foi mudada
			Gasto conta = new Gasto();
			// The date is parsed first because it decides whether a header is needed before the
			// rest of the Gasto is filled in.
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(Long.parseLong(c.getString(3)));
			conta.setDataGasto(calendar);

			// Consecutive rows whose UtilDatas.converteDataString text is the same share one
			// header; any change in that text starts a new one.
			if (!dataAtual.equals(UtilDatas.converteDataString(calendar))) {

				CabecalhoDivisor cabecalho = new CabecalhoDivisor();
				cabecalho.setDescricao(UtilDatas.converteDataString(calendar));

				dados.add(cabecalho);
			}

			dataAtual = UtilDatas.converteDataString(calendar);
			// fim verificao

			conta.setId(c.getLong(0));
			conta.setDescricao(c.getString(1));

			CategoriaGasto cat = new CategoriaGasto();

			conta.setValor(BigDecimal.valueOf(c.getDouble(2)));

			if ("S".equals(c.getString(4))) {
				conta.setGastoPago(GastoPago.S);
			} else {
				conta.setGastoPago(GastoPago.N);
			}

			cat.setId(c.getInt(5));
			cat.setDsecricao(c.getString(6));

			conta.setRegistroFoiRepeido("S".equals(c.getString(7)) ? EnumSimNao.SIM
					: EnumSimNao.NAO);
			conta.setIdOriginalRegestroRepetido(c.getLong(8));

			conta.setNumeroReplicado(c.getInt(9));

			conta.setQuantidadeReplicado(c.getInt(10));

			Integer tipoReplicarRegistro = c.getInt(11);

			if (tipoReplicarRegistro.intValue() == 0) {
				conta.setTipoReplicarRegistro(EnumTipoReplicarRegistro.MENSALMENTE);
			} else if (tipoReplicarRegistro.intValue() == 1) {
				conta.setTipoReplicarRegistro(EnumTipoReplicarRegistro.QUINZENALMENTE);
			} else if (tipoReplicarRegistro.intValue() == 2) {
				conta.setTipoReplicarRegistro(EnumTipoReplicarRegistro.SEMANALMENTE);
			}

			conta.setCategoria(cat);

			dados.add(conta);
		}

		db.close();
		c.close();
		helper.close();
		return dados;

	}

	/**
	 * Returns each distinct year found in gasto.dataGasto and receita.data, with every year
	 * labelled by the R.string.gastos text. union removes years present in both tables, so each
	 * year appears once. Any failure is rethrown as an Exception that keeps the original as its
	 * cause.
	 */
	public List<AnosData> listarTodosAnos() throws Exception {

		List<AnosData> dados = new ArrayList<AnosData>();
		try {
			SQLiteDatabase db = helper.getReadableDatabase();

			Cursor c = null;

			// Both columns hold epoch milliseconds, so they are divided by 1000 before strftime's
			// unixepoch, which works in seconds. No localtime modifier is given, so the year is
			// taken in UTC.
			StringBuilder queryTotal = new StringBuilder(" SELECT distinct strftime('%Y', dataGasto / 1000, 'unixepoch') ");

			queryTotal.append(" FROM gasto g ");

			queryTotal.append(" union  ");

			queryTotal.append(" SELECT distinct strftime('%Y', data / 1000, 'unixepoch') ");

			queryTotal.append(" FROM receita  ").append(" ;");

			c = db.rawQuery(queryTotal.toString(), null);

			try {
				while (c.moveToNext()) {
					AnosData anosData = new AnosData();
					// Every year gets the same label, read from the resources through the context
					// on each pass.
					anosData.setDescricao(context.getResources().getString(
							R.string.gastos));
					anosData.setAno(c.getInt(0));
					dados.add(anosData);
				}
			} finally {
				db.close();
				c.close();
				helper.close();
			}

		} catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		}

		return dados;

	}

	/**
	 * Flat list of the month's gastos with no headers, newest first, ordered by description when
	 * two share the same instant. Eleven columns are selected and tipoReplicarRegistro is not
	 * among them, so that field keeps the value a new Gasto has. gastoPago must be non-null; S or
	 * N filters, and any other value lists both.
	 */
	public ArrayList<Gasto> listar(Calendar mesAno, GastoPago gastoPago) {

		ArrayList<Gasto> dados = new ArrayList<Gasto>();

		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor c = null;
		Calendar dataInicio = Calendar.getInstance();
		Calendar dataFim = Calendar.getInstance();

		dataInicio.set(mesAno.get(Calendar.YEAR), mesAno.get(Calendar.MONTH),
				mesAno.getActualMinimum(Calendar.DAY_OF_MONTH), 0, 0, 0);
		dataFim.set(mesAno.get(Calendar.YEAR), mesAno.get(Calendar.MONTH),
				mesAno.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
		long dataDe = dataInicio.getTimeInMillis();
		long dataAta = dataFim.getTimeInMillis();

		StringBuilder queryTotal = new StringBuilder(
				"SELECT g._id,  g.descricao,  g.valor,  g.dataGasto,  g.gastoPago,   cat._id,  cat.descricao,  "
						+ " g.registroFoiRepetido , "
						+ "  g.idGastoOriginalRepetido,  "
						+ "  g.numeroReplicado ,  "
						+ "  g.quantidadeReplicado" 
						+ " FROM gasto g, categoria cat  ");

		queryTotal.append(" where cat._id = g.id_categoria ");

		if (gastoPago.equals(GastoPago.S)) {
			queryTotal.append("and g.gastoPago = 'S' ");
		} else if (gastoPago.equals(GastoPago.N)) {
			queryTotal.append("and g.gastoPago = 'N' ");
		} else {
			queryTotal.append(" ");
		}

		queryTotal.append(" and dataGasto between  ? and  ? ");

		queryTotal.append(" order by dataGasto desc, g.descricao ");

		c = db.rawQuery(queryTotal.toString(),
				new String[] { String.valueOf(dataDe), String.valueOf(dataAta) });
		// No header items are added here, which is why the result is typed ArrayList<Gasto> rather
		// than ArrayList<Item>.
		while (c.moveToNext()) {
			Gasto conta = new Gasto();

			conta.setId(c.getLong(0));
			conta.setDescricao(c.getString(1));

			CategoriaGasto cat = new CategoriaGasto();

			conta.setValor(BigDecimal.valueOf(c.getDouble(2)));

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(Long.parseLong(c.getString(3)));
			conta.setDataGasto(calendar);

			if ("S".equals(c.getString(4))) {
				conta.setGastoPago(GastoPago.S);
			} else {
				conta.setGastoPago(GastoPago.N);
			}

			cat.setId(c.getInt(5));
			cat.setDsecricao(c.getString(6));

			conta.setCategoria(cat);

			conta.setRegistroFoiRepeido("S".equals(c.getString(7)) ? EnumSimNao.SIM
					: EnumSimNao.NAO);
			conta.setIdOriginalRegestroRepetido(c.getLong(8));

			conta.setNumeroReplicado(c.getInt(9));

			conta.setQuantidadeReplicado(c.getInt(10));

			conta.setCategoria(cat);

			dados.add(conta);
		}

		db.close();
		c.close();
		helper.close();
		return dados;

	}

	/**
	 * Same as the two-argument listar, plus a g._id > proximoId condition, so only rows with a
	 * larger id are returned; for proximoId = 40, rows 41 and up qualify.
	 */
	public ArrayList<Gasto> listar(Calendar mesAno, int proximoId,
			GastoPago gastoPago) {

		ArrayList<Gasto> dados = new ArrayList<Gasto>();

		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor c = null;
		Calendar dataInicio = Calendar.getInstance();
		Calendar dataFim = Calendar.getInstance();

		dataInicio.set(mesAno.get(Calendar.YEAR), mesAno.get(Calendar.MONTH),
				mesAno.getActualMinimum(Calendar.DAY_OF_MONTH), 0, 0, 0);
		dataFim.set(mesAno.get(Calendar.YEAR), mesAno.get(Calendar.MONTH),
				mesAno.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
		long dataDe = dataInicio.getTimeInMillis();
		long dataAta = dataFim.getTimeInMillis();

		StringBuilder queryTotal = new StringBuilder(
				"SELECT g._id,  g.descricao,  g.valor,  g.dataGasto,  g.gastoPago,   cat._id,  cat.descricao,  "
						+ " g.registroFoiRepetido , "
						+ "  g.idGastoOriginalRepetido,  "
						+ "  g.numeroReplicado ,  "
						+ "  g.quantidadeReplicado" 
						+ " FROM gasto g, categoria cat  ");

		queryTotal.append(" where cat._id = g.id_categoria ");

		if (gastoPago.equals(GastoPago.S)) {
			queryTotal.append("and g.gastoPago = 'S' ");
		} else if (gastoPago.equals(GastoPago.N)) {
			queryTotal.append("and g.gastoPago = 'N' ");
		} else {
			queryTotal.append(" ");
		}

		// _id comes first here, so the parameter array below must list proximoId before the two
		// dates.
		queryTotal.append(" and g._id > ? and  dataGasto >= ? and dataGasto <= ? ");

		queryTotal.append(" order by dataGasto desc, g.descricao ");

		// Values are bound in placeholder order: the id, then the start of the month, then its
		// end.
		c = db.rawQuery(queryTotal.toString(), new String[] {
				String.valueOf(proximoId), String.valueOf(dataDe),
				String.valueOf(dataAta) });

		while (c.moveToNext()) {
			Gasto conta = new Gasto();

			conta.setId(c.getLong(0));
			conta.setDescricao(c.getString(1));

			CategoriaGasto cat = new CategoriaGasto();

			conta.setValor(BigDecimal.valueOf(c.getDouble(2)));

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(Long.parseLong(c.getString(3)));
			conta.setDataGasto(calendar);

			if ("S".equals(c.getString(4))) {
				conta.setGastoPago(GastoPago.S);
			} else {
				conta.setGastoPago(GastoPago.N);
			}

			cat.setId(c.getInt(5));
			cat.setDsecricao(c.getString(6));

			conta.setCategoria(cat);

			conta.setRegistroFoiRepeido("S".equals(c.getString(7)) ? EnumSimNao.SIM
					: EnumSimNao.NAO);
			conta.setIdOriginalRegestroRepetido(c.getLong(8));

			conta.setNumeroReplicado(c.getInt(9));

			conta.setQuantidadeReplicado(c.getInt(10));

			dados.add(conta);
		}

		db.close();
		c.close();
		helper.close();
		return dados;

	}

	/**
	 * Drops every index and every table except android_metadata, sqlite_sequence and usuario, then
	 * passes the emptied database and the context to Util.iniciaConfiguraBD. Any failure is
	 * rethrown as ErroaAoGravarDados carrying only the message.
	 */
	public void deletarDadosApp() throws Exception {

		SQLiteDatabase db = helper.getReadableDatabase();

		try {
			db.execSQL("PRAGMA foreign_keys = OFF;");
			List<String> sqlIndex = new ArrayList<String>();

			Cursor c = db.rawQuery(
					"SELECT * FROM sqlite_master WHERE type='index';", null);
			c.moveToFirst();
			// On an empty result, moveToFirst leaves the cursor after the last row, so the loop
			// never runs.
			while (!c.isAfterLast()) {
				// Column 1 of sqlite_master holds the object's name.
				String val = c.getString(1);
				if (!val.equals("android_metadata")
						&& !val.equals("sqlite_sequence")) {
					sqlIndex.add(val);
				}
				c.moveToNext();
			}
			c.close();

			// The names are collected and the cursor closed before any DROP runs, so the schema is
			// not changed while sqlite_master is being read.
			Iterator<String> tInd = sqlIndex.iterator();
			while (tInd.hasNext()) {
				String data = tInd.next();
				// The name is concatenated into the statement because DDL cannot take bound
				// parameters. IF EXISTS keeps an index that is already gone from stopping the
				// loop.
				db.execSQL("DROP INDEX IF EXISTS " + data + ";");
			}
			c.close();

			List<String> sqlTab = new ArrayList<String>();

			c = db.rawQuery(
					"SELECT * FROM sqlite_master WHERE type='table';", null);
			c.moveToFirst();

			while (!c.isAfterLast()) {
				String val = c.getString(1);
				// usuario is matched without regard to case and is left in place; the two system
				// tables are matched exactly.
				if (!val.equals("android_metadata")
						&& !val.equals("sqlite_sequence")
						&&  !val.equalsIgnoreCase("usuario")) {
					sqlTab.add(val);
				}
				c.moveToNext();
			}
			c.close();

			Iterator<String> t = sqlTab.iterator();

			while (t.hasNext()) {
				String data = t.next();
				db.execSQL("DROP TABLE IF EXISTS  " + data + ";");
			}

			// executar scripts iniciais
			Util.iniciaConfiguraBD(db, context);
			// fim rodar scripts inicializacao

			db.close();

		} catch (Exception e) {
			throw new ErroaAoGravarDados(e.getMessage());
		} finally {
			db.close();
		}

	}

	/**
	 * Sums valor over the whole month of mesAno for one paid status and returns it as a
	 * BigDecimal. gastoPago must be non-null, because its toString is bound as a parameter.
	 */
	public BigDecimal listarTotalPagoNaoPago(Calendar mesAno, GastoPago gastoPago) throws ErroaAoGravarDados {

		BigDecimal totalGeral = BigDecimal.ZERO;

		SQLiteDatabase db = helper.getReadableDatabase();

		Calendar dataInicio = Calendar.getInstance();
		Calendar dataFim = Calendar.getInstance();

		Cursor c = null;
		try {

			dataInicio.set(mesAno.get(Calendar.YEAR), mesAno.get(Calendar.MONTH),
					mesAno.getActualMinimum(Calendar.DAY_OF_MONTH), 0, 0, 0);
			dataFim.set(mesAno.get(Calendar.YEAR), mesAno.get(Calendar.MONTH),
					mesAno.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
			long dataDe = dataInicio.getTimeInMillis();
			long dataAta = dataFim.getTimeInMillis();

			// Only the gasto table is read, so rows are summed whether or not their category
			// exists.
			StringBuilder queryTotal = new StringBuilder(" select sum(valor) from gasto where"  );
			queryTotal.append(" dataGasto >= ? and dataGasto <= ? and gastoPago = ? ");

			c = db.rawQuery(
					queryTotal.toString(),
					new String[] { String.valueOf(dataDe), String.valueOf(dataAta),
							gastoPago.toString() });

			// An aggregate without group by always returns exactly one row, which is NULL when
			// nothing matched. Cursor.getDouble reads NULL as 0.0, so an empty month gives zero.
			if (c.moveToNext()) {
				totalGeral = totalGeral.add(BigDecimal.valueOf(Double
						.valueOf(c.getDouble(0))));
			}
		} catch ( Exception e) {
			throw new ErroaAoGravarDados(e.getMessage());
		}finally {
			db.close();
			c.close();
			helper.close();
		}

		return totalGeral;

	}
	
	/**
	 * Computes the same monthly sum as listarTotalPagoNaoPago with no paid filter, so paid and
	 * unpaid gastos are added together.
	 */
	public BigDecimal listarTotal(Calendar mesAno) throws ErroaAoGravarDados {

		BigDecimal totalGeral = BigDecimal.ZERO;

		SQLiteDatabase db = helper.getReadableDatabase();

		Calendar dataInicio = Calendar.getInstance();
		Calendar dataFim = Calendar.getInstance();

		Cursor c = null;
		try {

			dataInicio.set(mesAno.get(Calendar.YEAR), mesAno.get(Calendar.MONTH),
					mesAno.getActualMinimum(Calendar.DAY_OF_MONTH), 0, 0, 0);
			dataFim.set(mesAno.get(Calendar.YEAR), mesAno.get(Calendar.MONTH),
					mesAno.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
			long dataDe = dataInicio.getTimeInMillis();
			long dataAta = dataFim.getTimeInMillis();

			StringBuilder queryTotal = new StringBuilder(" select sum(valor) from gasto where"  );
			queryTotal.append(" dataGasto >= ? and dataGasto <= ?");

			c = db.rawQuery(
					queryTotal.toString(),
					new String[] { String.valueOf(dataDe), String.valueOf(dataAta)});

			if (c.moveToNext()) {
				totalGeral = totalGeral.add(BigDecimal.valueOf(Double
						.valueOf(c.getDouble(0))));
			}
		} catch ( Exception e) {
			throw new ErroaAoGravarDados(e.getMessage());
		}finally {
			db.close();
			c.close();
			helper.close();
		}

		return totalGeral;

	}

	/**
	 * Loads one gasto by _id together with its category. It returns null when no row matches, or
	 * when the category row is missing and the join drops the gasto. tipoReplicarRegistro is not
	 * selected, so it keeps the value a new Gasto has.
	 */
	public Gasto consultarGasto(Long idConsulta) throws ErroaAoGravarDados {

		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor c = null;
		Gasto conta = null;
		try {

			StringBuilder queryTotal = new StringBuilder(
					"SELECT g._id,  g.descricao,  g.valor,  g.dataGasto,  g.gastoPago,   cat._id,  cat.descricao ,"
							+ "  g.registroFoiRepetido , "
							+ "  g.idGastoOriginalRepetido,  "
							+ "  g.numeroReplicado ,  "
							+ "  g.quantidadeReplicado" 
							+ "  FROM gasto g, categoria cat  ");

			queryTotal.append(" where g._id =  ?  ");

			queryTotal.append(" and cat._id = g.id_categoria ");

			c = db.rawQuery(queryTotal.toString(), new String[] { idConsulta
					.toString() });

			// The inner try closes the cursor, and the outer finally closes the database and
			// helper. An error from the inner block is logged and wrapped, then caught by the
			// outer catch, logged again and wrapped a second time with the same message.
			try {
				if (c.moveToNext()) {

					conta = new Gasto();

					conta.setId(c.getLong(0));
					conta.setDescricao(c.getString(1));

					CategoriaGasto cat = new CategoriaGasto();

					conta.setValor(BigDecimal.valueOf(c.getDouble(2)));

					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(Long.parseLong(c.getString(3)));
					conta.setDataGasto(calendar);

					if ("S".equals(c.getString(4))) {
						conta.setGastoPago(GastoPago.S);
					} else {
						conta.setGastoPago(GastoPago.N);
					}

					cat.setId(c.getInt(5));
					cat.setDsecricao(c.getString(6));

					conta.setCategoria(cat);

					conta.setRegistroFoiRepeido("S".equals(c.getString(7)) ? EnumSimNao.SIM
							: EnumSimNao.NAO);
					conta.setIdOriginalRegestroRepetido(c.getLong(8));

					conta.setNumeroReplicado(c.getInt(9));

					conta.setQuantidadeReplicado(c.getInt(10));
				}
			} catch (Exception e) {
				Log.d("consultarGasto", e.getMessage());
				throw new ErroaAoGravarDados(e.getMessage());
			} finally {
				c.close();
			}
		} catch (Exception e) {
			Log.d("consultarGasto", e.getMessage());
			throw new ErroaAoGravarDados(e.getMessage());
		} finally {
			db.close();
			helper.close();
		}

		return conta;

	}

	
	
	/**
	 * Flat list of gastos on mesAno's calendar day only, from 00:00:00 to 23:59:59 with both ends
	 * included, newest first. gastoPago must be non-null; S or N filters, and any other value
	 * lists both. Failures in the query or while reading rows are logged under listarGastosDoDia
	 * and rethrown as ErroaAoGravarDados.
	 */
	public ArrayList<Gasto> listarGastosDoDia(Calendar mesAno, GastoPago gastoPago) throws ErroaAoGravarDados {

		ArrayList<Gasto> dados = new ArrayList<Gasto>();

		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor c = null;
		
		Calendar dataInicio = Calendar.getInstance();
		Calendar dataFim = Calendar.getInstance();

		dataInicio.set(mesAno.get(Calendar.YEAR), mesAno.get(Calendar.MONTH),
				mesAno.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		// Only the time of day differs from dataInicio, so the range covers a single day: for the
		// 7th, it runs from 00:00:00 to 23:59:59 on the 7th.
		dataFim.set(mesAno.get(Calendar.YEAR), mesAno.get(Calendar.MONTH),
				mesAno.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
		
				
		long dataDe = dataInicio.getTimeInMillis();
		long dataAta = dataFim.getTimeInMillis();

		StringBuilder queryTotal = new StringBuilder(
				"SELECT g._id,  g.descricao,  g.valor,  g.dataGasto,  g.gastoPago,   cat._id,  cat.descricao,  "
						+ " g.registroFoiRepetido , "
						+ "  g.idGastoOriginalRepetido,  "
						+ "  g.numeroReplicado ,  "
						+ "  g.quantidadeReplicado" 
						+ "  FROM gasto g, categoria cat  ");

		queryTotal.append(" where cat._id = g.id_categoria ");

		if (gastoPago.equals(GastoPago.S)) {
			queryTotal.append("and g.gastoPago = 'S' ");
		} else if (gastoPago.equals(GastoPago.N)) {
			queryTotal.append("and g.gastoPago = 'N' ");
		} else {
			queryTotal.append(" ");
		}

		queryTotal.append(" and dataGasto between  ? and  ? ");

		queryTotal.append(" order by dataGasto desc, g.descricao ");

		try{
			c = db.rawQuery(queryTotal.toString(),
					new String[] { String.valueOf(dataDe), String.valueOf(dataAta) });
	
			try{
				
				while (c.moveToNext()) {
					Gasto conta = new Gasto();
		
					conta.setId(c.getLong(0));
					conta.setDescricao(c.getString(1));
		
					CategoriaGasto cat = new CategoriaGasto();
		
					conta.setValor(BigDecimal.valueOf(c.getDouble(2)));
		
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(Long.parseLong(c.getString(3)));
					conta.setDataGasto(calendar);
		
					if ("S".equals(c.getString(4))) {
						conta.setGastoPago(GastoPago.S);
					} else {
						conta.setGastoPago(GastoPago.N);
					}
		
					cat.setId(c.getInt(5));
					cat.setDsecricao(c.getString(6));
		
					conta.setCategoria(cat);
		
					conta.setRegistroFoiRepeido("S".equals(c.getString(7)) ? EnumSimNao.SIM
							: EnumSimNao.NAO);
					conta.setIdOriginalRegestroRepetido(c.getLong(8));
		
					conta.setNumeroReplicado(c.getInt(9));
		
					conta.setQuantidadeReplicado(c.getInt(10));
		
					dados.add(conta);
				}
			}catch (Exception e) {
				Log.d("listarGastosDoDia", e.getMessage());
				throw new ErroaAoGravarDados(e.getMessage());
			}finally{
				c.close();
			}
		}catch (Exception e) {
			Log.d("listarGastosDoDia", e.getMessage());
			throw new ErroaAoGravarDados(e.getMessage());
		} finally {
			db.close();
			helper.close();
		}
		return dados;
	}
}
