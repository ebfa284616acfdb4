/*
 * Reads and writes income records in the SQLite table "receita", joined to "categoriaReceita" for
 * the category id and description. Each public method gets a database from the shared helper and
 * runs one statement or query. It then closes the database and the helper before returning, so no
 * connection stays open between calls. Dates are stored as epoch milliseconds, and most queries
 * cover one calendar month, from day 1 at 00:00:00 to the last day at 23:59:59. Copies of a
 * replicated record point to their source through idReceitaOriginalRepetido, which the bulk delete
 * and bulk update match on.
 */
package medida.na.gasto.gastonamedida.persistencia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import medida.na.gasto.gastonamedida.entidade.CabecalhoDivisor;
import medida.na.gasto.gastonamedida.entidade.CategoriaFiltro;
import medida.na.gasto.gastonamedida.entidade.CategoriaReceita;
import medida.na.gasto.gastonamedida.entidade.Receita;
import medida.na.gasto.gastonamedida.entidade.ReceitaPorCategoria;
import medida.na.gasto.gastonamedida.enums.EnumSimNao;
import medida.na.gasto.gastonamedida.enums.EnumTipoReplicarRegistro;
import medida.na.gasto.gastonamedida.enums.ReceitaRecebida;
import medida.na.gasto.gastonamedida.exceptions.ErroaAoGravarDados;
import medida.na.gasto.gastonamedida.interfaces.Item;
import medida.na.gasto.gastonamedida.util.UtilDatas;

public class ReceitaDao {

	/**
	 * Shared by every method; each call opens a database through it and closes it in the end, so
	 * the next call opens it again.
	 */
	GastoNaMedidaDataHelper helper;
	Context context;

	/**
	 * The helper is built once per DAO from the given context; no database is opened here.
	 */
	public ReceitaDao(Context ctx) {
		helper = new GastoNaMedidaDataHelper(ctx);
		context = ctx;
	}

	/**
	 * Deletes at most the one row whose _id matches; a null id fails inside the try, so it also
	 * comes out as ErroaAoGravarDados.
	 */
	public void excluir(Long id) throws ErroaAoGravarDados {

		SQLiteDatabase db = helper.getWritableDatabase();

		try {
			db.delete("receita", "_id = ?", new String[] { id.toString() });

		} catch (Exception e) {
			throw new ErroaAoGravarDados(e.getMessage());
		} finally {
			db.close();
			helper.close();
		}
	}

	/**
	 * Removes every copy whose idReceitaOriginalRepetido equals the given id and returns how many
	 * rows SQLite deleted. A row is matched only through that column, so the source record itself
	 * is removed only if it carries its own id there.
	 */
	public Integer deletarTodasReceitaReplicados(Long idReceitaMaster)
			throws Exception {
		Integer totalExcluido = 0;
		SQLiteDatabase db = helper.getWritableDatabase();

		try {
			totalExcluido = db.delete("receita",
					"idReceitaOriginalRepetido = ?",
					new String[] { idReceitaMaster.toString() });

		} catch (Exception e) {
			throw new ErroaAoGravarDados(e.getMessage());
		} finally {
			db.close();
			helper.close();
		}

		return totalExcluido;
	}

	/**
	 * Loads one record with its category by primary key. If no row matches, the loop never runs
	 * and null is returned. Unlike the list methods, the value keeps the full double-to-BigDecimal
	 * conversion and is not rounded to two places.
	 */
	public Receita consultarReceita(Long idReceita) throws ErroaAoGravarDados {

		String sql = null;
		Receita receita = null;

		SQLiteDatabase db = helper.getReadableDatabase();

		try {

			sql = "SELECT g._id, "
					+ " g.descricao, "
					+ " g.valor, "
					+ " g.data, "
					+ " g.receitaRecebida, "
					+ "  cat._id, "
					+ " cat.descricao , "
					+ " g.registroFoiRepetido , "
					+ "  g.idReceitaOriginalRepetido,  "
					+ "  g.numeroReplicado , "
					+ " g.quantidadeReplicado "
					+ " FROM receita g, categoriaReceita cat "
					+ "  where g._id =  ? "
					+ "  and cat._id = g.id_categoriaReceita ";

			// Column indexes 0 to 10 below follow the SELECT order exactly; adding or reordering a
			// column in the SQL means shifting every getX index that follows.
			Cursor c = db
					.rawQuery(sql, new String[] { idReceita.toString() });

			try {

				// If several rows came back, each would replace the previous one and only the last
				// would be returned.
				while (c.moveToNext()) {
					receita = new Receita();

					receita.setId(c.getLong(0));
					receita.setDescricao(c.getString(1));

					CategoriaReceita categoria = new CategoriaReceita();

					receita.setValor((BigDecimal.valueOf(c.getDouble(2))));

					Calendar calendar = Calendar.getInstance();
					// The data column holds milliseconds written by incluir/alterar; it is read as
					// text and parsed, so a non-numeric value throws and is wrapped as
					// ErroaAoGravarDados.
					calendar.setTimeInMillis(Long.parseLong(c.getString(3)));
					receita.setData(calendar);

					// Only the exact text "S" counts as received; null or any other text maps to
					// N.
					if ("S".equals(c.getString(4))) {
						receita.setReceitRecebida(ReceitaRecebida.S);
					} else {
						receita.setReceitRecebida(ReceitaRecebida.N);

					}

					categoria.setId(c.getInt(5));
					categoria.setDsecricao(c.getString(6));
					receita.setCategoriaReceita(categoria);
					receita.setRegistroFoiRepeido("S".equals(c.getString(7)) ? EnumSimNao.SIM
							: EnumSimNao.NAO);
					// Cursor index 8 is a long; the shown code does not treat a NULL link
					// specially here.
					receita.setIdOriginalRegestroRepetido(c.getLong(8));
					receita.setNumeroReplicado(c.getInt(9));
					receita.setQuantidadeReplicado(c.getInt(10));

				}
			} catch (Exception e) {
				// Failures while reading rows are logged, wrapped and rethrown; the outer catch
				// then catches that wrapper and wraps it once more with the same message.
				Log.d("consultarReceita", e.getMessage());
				throw new ErroaAoGravarDados(e.getMessage());
			} finally {
				c.close();
			}

		} catch (Exception e) {
			Log.d("consultarReceita", e.getMessage());
			throw new ErroaAoGravarDados(e.getMessage());
		} finally {
			db.close();
			helper.close();
		}

		return receita;
	}

	/**
	 * Copies description, value, category and received-flag onto every row sharing this record's
	 * idReceitaOriginalRepetido. Date and replication fields are not written, so each copy keeps
	 * its own date and position in the series.
	 */
	public void alterarTodasReceitasReplicadas(Receita receita) throws Exception {
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put("descricao", receita.getDescricao());
		// The value is stored as the BigDecimal's string, such as "150.00"; the queries later sum
		// and read it back as a number.
		values.put("valor", receita.getValor().toString());

		values.put("id_categoriaReceita", receita.getCategoriaReceita().getId());
		values.put("receitaRecebida", receita.getReceitRecebida().toString());

		String[] argumentos = new String[] { String.valueOf(receita.getIdOriginalRegestroRepetido())};
		try {
			db.update("receita", values, "idReceitaOriginalRepetido=?",
					argumentos);

		} catch (Exception e) {

			e.printStackTrace();
			throw new Exception(e.getMessage());
		} finally {
			db.close();
			helper.close();
		}

	}

	/**
	 * Rewrites all editable columns of the single row with the record's _id.
	 * idReceitaOriginalRepetido is not in the values, so an edit never moves a row out of or into
	 * a replication group.
	 */
	public void alterar(Receita receita) throws Exception {
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put("descricao", receita.getDescricao());
		values.put("valor", receita.getValor().toString());
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
		values.put("data", receita.getData().getTimeInMillis());
		values.put("id_categoriaReceita", receita.getCategoriaReceita().getId());
		values.put("receitaRecebida", receita.getReceitRecebida().toString());

		// A missing replicated flag is stored as an empty string, which the readers map to NAO
		// because it is not "S".
		values.put(
				"registroFoiRepetido",
				receita.getRegistroFoiRepeido() == null ? ""
						: receita.getRegistroFoiRepeido().getCodigo());

		values.put("numeroReplicado", receita.getNumeroReplicado());
		values.put("quantidadeReplicado", receita.getQuantidadeReplicado());
		// getTipoReplicarRegistro() is dereferenced without a null check, so the record must carry
		// a replication type before it is saved.
		values.put("tipoReplicarRegistro", receita.getTipoReplicarRegistro().getCodigo());

		String[] argumentos = new String[] { String.valueOf(receita.getId())};
		try {
			db.update("receita", values, "_id=?", argumentos);

		} catch (Exception e) {

			e.printStackTrace();
			throw new Exception(e.getMessage());
		} finally {
			db.close();
			helper.close();
		}
	}

	/**
	 * Inserts a new row and returns the id that SQLiteDatabase.insert reports, which is -1 when
	 * the insert fails without throwing. The link to the source record is written here, so copies
	 * created for a series must already have idReceitaOriginalRepetido set.
	 */
	public Long incluir(Receita receita) throws Exception {
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put("descricao", receita.getDescricao());
		values.put("valor", receita.getValor().toString());
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
		values.put("data", receita.getData().getTimeInMillis());
		values.put("id_categoriaReceita", receita.getCategoriaReceita().getId());
		values.put("receitaRecebida", receita.getReceitRecebida().toString());

		values.put(
				"registroFoiRepetido",
				receita.getRegistroFoiRepeido() == null ? ""
						: receita.getRegistroFoiRepeido().getCodigo());

		values.put("idReceitaOriginalRepetido",
				receita.getIdOriginalRegestroRepetido());
		values.put("numeroReplicado", receita.getNumeroReplicado());
		values.put("quantidadeReplicado", receita.getQuantidadeReplicado());
		values.put("tipoReplicarRegistro", receita.getTipoReplicarRegistro().getCodigo());

		long id = 0L;

		try {
			id = db.insert("receita", null, values);
		} catch (Exception e) {

			e.printStackTrace();
			throw new Exception(e.getMessage());
		} finally {
			db.close();
			helper.close();
		}

		return id;
	}

	/**
	 * Counts the rows dated in the month of mes whose receitaRecebida equals the given value's
	 * toString, whichever value is passed. COUNT yields one row, so the loop runs once and the
	 * result starts at zero only as a default.
	 */
	public Integer buscaQuantidadeReceitaNaoRecebida(Calendar mes,
			ReceitaRecebida tipoReceitaRecebida) {

		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor c = null;

		Integer quantidadeReceitaNaoRecebido = BigDecimal.ZERO.intValue();

		Calendar dataInicial = Calendar.getInstance();
		Calendar dataFinal = Calendar.getInstance();
		// Month range as used across this class: for a 30-day month, the start is day 1 at
		// 00:00:00 and the end is day 30 at 23:59:59, both in the default time zone; the bounds
		// are compared against the stored milliseconds inclusively.
		dataInicial.set(mes.get(Calendar.YEAR), mes.get(Calendar.MONTH),
				mes.getActualMinimum(Calendar.DATE), 0, 0, 0);
		dataFinal.set(mes.get(Calendar.YEAR), mes.get(Calendar.MONTH),
				mes.getActualMaximum(Calendar.DATE), 23, 59, 59);
		long dataInicialL = dataInicial.getTimeInMillis();
		long dataFinalL = dataFinal.getTimeInMillis();

		String sql = "SELECT count(g._id)  "
				+ "  FROM receita g "
				+ " where data >= ? and data <= ?  "
				+ " and g.receitaRecebida = ? ";

		c = db.rawQuery(sql,
				new String[] { String.valueOf(dataInicialL),
						String.valueOf(dataFinalL),
						tipoReceitaRecebida.toString() });

		while (c.moveToNext()) {

			quantidadeReceitaNaoRecebido = c.getInt(0);

		}

		db.close();
		c.close();
		helper.close();

		return quantidadeReceitaNaoRecebido;
	}

	/**
	 * Sums values per category for the month and returns one entry per category that has rows in
	 * it. Each sum is scaled to 5 decimal places with half-down rounding, so a sum read as
	 * 12.345675 becomes 12.34567.
	 */
	public ArrayList<ReceitaPorCategoria> listarReceitasPorCategoria(
			Calendar mes) {

		ArrayList<ReceitaPorCategoria> listaCategoriaReceita;

		Calendar dataInicial = Calendar.getInstance();
		Calendar dataFinal = Calendar.getInstance();
		dataInicial.set(mes.get(Calendar.YEAR), mes.get(Calendar.MONTH),
				mes.getActualMinimum(Calendar.DATE), 0, 0, 0);
		dataFinal.set(mes.get(Calendar.YEAR), mes.get(Calendar.MONTH),
				mes.getActualMaximum(Calendar.DATE), 23, 59, 59);

		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = null;
		ReceitaPorCategoria receitaPorCategoria = null;
		listaCategoriaReceita = new ArrayList<ReceitaPorCategoria>();

		String sql = "SELECT cat._id, "
				+ " cat.descricao, "
				+ " SUM(g.valor) " + " FROM receita g, categoriaReceita cat "
				+ " where cat._id = g.id_categoriaReceita "
				+ " and data >= ? and data <= ? "
				+ " group by cat._id, cat.descricao ";

		c = db.rawQuery(sql, new String[] { String.valueOf(dataInicial
				.getTimeInMillis()), String.valueOf(dataFinal.getTimeInMillis()) });

		while (c.moveToNext()) {

			receitaPorCategoria = new ReceitaPorCategoria(c.getLong(0),
					c.getString(1), BigDecimal.valueOf(c.getDouble(2)).setScale(5,BigDecimal.ROUND_HALF_DOWN));

			listaCategoriaReceita.add(receitaPorCategoria);

		}

		db.close();
		c.close();
		helper.close();

		return listaCategoriaReceita;

	}

	/**
	 * Same month listing as listar(Calendar), but only rows whose _id is greater than lastCodigo,
	 * so passing 0 returns every row with a positive id. Results are still ordered by date
	 * descending, not by id.
	 */
	public ArrayList<Receita> listar(Calendar mes, int lastCodigo) {

		ArrayList<Receita> receitas = new ArrayList<Receita>();
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor c = null;
		Receita receita = null;

		Calendar dataInicial = Calendar.getInstance();
		Calendar dataFinal = Calendar.getInstance();
		dataInicial.set(mes.get(Calendar.YEAR), mes.get(Calendar.MONTH),
				mes.getActualMinimum(Calendar.DATE), 0, 0, 0);
		dataFinal.set(mes.get(Calendar.YEAR), mes.get(Calendar.MONTH),
				mes.getActualMaximum(Calendar.DATE), 23, 59, 59);

		String sql = "SELECT g._id, "
				+ " g.descricao, "
				+ " g.valor, "
				+ " g.data, "
				+ " g.receitaRecebida, "
				+ "  cat._id, "
				+ " cat.descricao , "
				+ " g.registroFoiRepetido , "
				+ "  g.idReceitaOriginalRepetido,  "
				+ "  g.numeroReplicado , "
				+ "  g.quantidadeReplicado " + " FROM receita g, categoriaReceita cat "
				+ " where cat._id = g.id_categoriaReceita "
				+ " and g._id >  ? "
				+ " and data >= ? and data <= ? "
				+ " order by data desc ";

		c = db.rawQuery(sql, new String[] { String.valueOf(lastCodigo),
				String.valueOf(dataInicial.getTimeInMillis()),
				String.valueOf(dataFinal.getTimeInMillis()) });

		while (c.moveToNext()) {

			receita = new Receita();

			receita.setId(c.getLong(0));
			receita.setDescricao(c.getString(1));

			CategoriaReceita categoria = new CategoriaReceita();

			// Values are rounded to two places half-up: a stored 10.005 is read through its double
			// text "10.005" and becomes 10.01.
			receita.setValor(
					(BigDecimal.valueOf(c.getDouble(2))).setScale(2,
							RoundingMode.HALF_UP));

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(Long.valueOf(c.getString(3)));
			receita.setData(calendar);

			if ("S".equals(c.getString(4))) {
				receita.setReceitRecebida(ReceitaRecebida.S);
			} else {
				receita.setReceitRecebida(ReceitaRecebida.N);

			}

			categoria.setId(c.getInt(5));
			categoria.setDsecricao(c.getString(6));
			receita.setCategoriaReceita(categoria);
			receita.setRegistroFoiRepeido("S".equals(c.getString(7)) ? EnumSimNao.SIM
					: EnumSimNao.NAO);
			receita.setIdOriginalRegestroRepetido(c.getLong(8));
			receita.setNumeroReplicado(c.getInt(9));
			receita.setQuantidadeReplicado(c.getInt(10));

			receitas.add(receita);

		}

		db.close();
		c.close();
		helper.close();

		return receitas;
	}

	/**
	 * Returns every record dated in the month of mes, newest first, each with its category filled
	 * in but without the replication type.
	 */
	public ArrayList<Receita> listar(Calendar mes) {

		ArrayList<Receita> receitas = new ArrayList<Receita>();
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor c = null;
		Receita receita = null;

		Calendar dataInicial = Calendar.getInstance();
		Calendar dataFinal = Calendar.getInstance();
		dataInicial.set(mes.get(Calendar.YEAR), mes.get(Calendar.MONTH),
				mes.getActualMinimum(Calendar.DATE), 0, 0, 0);
		dataFinal.set(mes.get(Calendar.YEAR), mes.get(Calendar.MONTH),
				mes.getActualMaximum(Calendar.DATE), 23, 59, 59);
		long dataInicialL = dataInicial.getTimeInMillis();
		long dataFinalL = dataFinal.getTimeInMillis();

		String sql = "SELECT g._id, "
				+ " g.descricao, "
				+ " g.valor, "
				+ " g.data, "
				+ " g.receitaRecebida, "
				+ "  cat._id, "
				+ " cat.descricao , "
				+ " g.registroFoiRepetido , "
				+ " g.idReceitaOriginalRepetido,  "
				+ " g.numeroReplicado , "
				+ " g.quantidadeReplicado " + " FROM receita g, categoriaReceita cat "
				+ " where cat._id = g.id_categoriaReceita "
				+ " and data >= ? and data <= ? "
				+ " order by data desc ";

		c = db.rawQuery(
				sql,
				new String[] { String.valueOf(dataInicialL),
						String.valueOf(dataFinalL) });

		while (c.moveToNext()) {

			receita = new Receita();

			receita.setId(c.getLong(0));
			receita.setDescricao(c.getString(1));

			CategoriaReceita categoria = new CategoriaReceita();

			receita.setValor(
					(BigDecimal.valueOf(c.getDouble(2))).setScale(2,
							RoundingMode.HALF_UP));

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(Long.valueOf(c.getString(3)));
			receita.setData(calendar);

			if ("S".equals(c.getString(4))) {
				receita.setReceitRecebida(ReceitaRecebida.S);
			} else {
				receita.setReceitRecebida(ReceitaRecebida.N);

			}

			categoria.setId(c.getInt(5));
			categoria.setDsecricao(c.getString(6));
			receita.setCategoriaReceita(categoria);
			receita.setRegistroFoiRepeido("S".equals(c.getString(7)) ? EnumSimNao.SIM
					: EnumSimNao.NAO);
			receita.setIdOriginalRegestroRepetido(c.getLong(8));
			receita.setNumeroReplicado(c.getInt(9));
			receita.setQuantidadeReplicado(c.getInt(10));

			receitas.add(receita);

		}

		db.close();
		c.close();
		helper.close();

		return receitas;
	}

	/**
	 * Lists the categories that have at least one record in the month. Grouping is by description
	 * only, so two category rows with the same description collapse into a single entry carrying
	 * one of their ids.
	 */
	public List<CategoriaFiltro> listarCategoriasPorData(Calendar mes) {

		List<CategoriaFiltro> categorias = new ArrayList<CategoriaFiltro>();
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor c = null;
		CategoriaFiltro categoriaReceita = null;

		Calendar dataInicial = Calendar.getInstance();
		Calendar dataFinal = Calendar.getInstance();
		dataInicial.set(mes.get(Calendar.YEAR), mes.get(Calendar.MONTH),
				mes.getActualMinimum(Calendar.DATE), 0, 0, 0);
		dataFinal.set(mes.get(Calendar.YEAR), mes.get(Calendar.MONTH),
				mes.getActualMaximum(Calendar.DATE), 23, 59, 59);
		long dataInicialL = dataInicial.getTimeInMillis();
		long dataFinalL = dataFinal.getTimeInMillis();

		String sql = "SELECT cat._id, "
				+ " cat.descricao "
				+ " FROM receita g, categoriaReceita cat "
				+ " where cat._id = g.id_categoriaReceita "
				+ " and data >= ? and data <= ? "
				+ " group  by cat.descricao ";

		c = db.rawQuery(
				sql,
				new String[] { String.valueOf(dataInicialL),
						String.valueOf(dataFinalL) });

		while (c.moveToNext()) {

			categoriaReceita = new CategoriaFiltro();
			categoriaReceita.setId(c.getInt(0));
			categoriaReceita.setDescricao(c.getString(1));

			categorias.add(categoriaReceita);

		}

		db.close();
		c.close();
		helper.close();

		return categorias;
	}

	/**
	 * Builds an extra WHERE fragment restricting cat._id to the chosen categories: ids 3 and 7
	 * give "and cat._id in (3, 7)". A null or empty list gives an empty string, which leaves the
	 * query unfiltered by category. The fragment starts with "and", so it must follow an existing
	 * condition.
	 */
	private String preparaSelectInCategorias(
			List<CategoriaFiltro> categoriasSelecionados) {

		StringBuilder categorias = new StringBuilder();

		if (categoriasSelecionados != null
				&& categoriasSelecionados.size() > BigDecimal.ZERO.intValue()) {

			for (CategoriaFiltro categoriaFiltro : categoriasSelecionados) {

				// An empty builder marks the first id, which opens the list; later ids are
				// appended with a leading comma.
				if (categorias.length() == BigDecimal.ZERO.intValue()) {
					categorias.append("and cat._id in ("
							+ categoriaFiltro.getId().toString());
				
				} else {
					categorias.append(", " + categoriaFiltro.getId().toString());
				}

			}

			// Only reached when at least one id was appended, so the closing parenthesis always
			// matches the opening one.
			categorias.append(")");

		}

		return categorias.toString();

	}

	/**
	 * Returns the month's records with receitaRecebida "N" as a flat list for display, where a
	 * CabecalhoDivisor header is inserted before each new category. Rows are sorted by category
	 * description descending and then by date, so each category's rows are contiguous and get
	 * exactly one header.
	 */
	public ArrayList<Item> listarReceitasAReceber(Calendar mes) {

		ArrayList<Item> receitas = new ArrayList<Item>();
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor c = null;
		Receita receita = null;

		Calendar dataInicial = Calendar.getInstance();
		Calendar dataFinal = Calendar.getInstance();
		dataInicial.set(mes.get(Calendar.YEAR), mes.get(Calendar.MONTH),
				mes.getActualMinimum(Calendar.DATE), 0, 0, 0);
		long dataInicialL = dataInicial.getTimeInMillis();
		dataFinal.set(mes.get(Calendar.YEAR), mes.get(Calendar.MONTH),
				mes.getActualMaximum(Calendar.DATE), 23, 59, 59);
		long dataFinalL = dataFinal.getTimeInMillis();

		String sql = "SELECT g._id, "
				+ " g.descricao, "
				+ " g.valor, "
				+ " g.data, "
				+ " g.receitaRecebida, "
				+ "  cat._id, "
				+ " cat.descricao , "
				+ " g.registroFoiRepetido , "
				+ " g.idReceitaOriginalRepetido,  "
				+ " g.numeroReplicado , "
				+ " g.quantidadeReplicado, "
				+ " g.tipoReplicarRegistro "
				+ " FROM receita g, categoriaReceita cat "
				+ " where cat._id = g.id_categoriaReceita "
				+ " and  g.receitaRecebida = ? "
				+ " and data >= ? and data <= ? "
				+ " order by cat.descricao desc, g.data ";

		c = db.rawQuery(sql, new String[] { "N",
				String.valueOf(dataInicialL), String.valueOf(dataFinalL) });
		// Starts empty so the first row always differs and produces a header, unless its category
		// description is itself empty.
		String categoriaAtual = "";

		while (c.moveToNext()) {

			if (!categoriaAtual.equals(c.getString(6))) {
				CabecalhoDivisor divisor = new CabecalhoDivisor();
				divisor.setDescricao(c.getString(6));
				receitas.add(divisor);
			}
			categoriaAtual = c.getString(6);

			receita = new Receita();

			receita.setId(c.getLong(0));
			receita.setDescricao(c.getString(1));

			CategoriaReceita categoria = new CategoriaReceita();

			receita.setValor(
					(BigDecimal.valueOf(c.getDouble(2))).setScale(2,
							RoundingMode.HALF_UP));

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(Long.valueOf(c.getString(3)));
			receita.setData(calendar);

			if ("S".equals(c.getString(4))) {
				receita.setReceitRecebida(ReceitaRecebida.S);
			} else {
				receita.setReceitRecebida(ReceitaRecebida.N);

			}

			categoria.setId(c.getInt(5));
			categoria.setDsecricao(c.getString(6));
			receita.setCategoriaReceita(categoria);
			receita.setRegistroFoiRepeido("S".equals(c.getString(7)) ? EnumSimNao.SIM
					: EnumSimNao.NAO);
			receita.setIdOriginalRegestroRepetido(c.getLong(8));
			receita.setNumeroReplicado(c.getInt(9));
			receita.setQuantidadeReplicado(c.getInt(10));
			
			// Maps the stored replication type code: 0 is MENSALMENTE, 1 QUINZENALMENTE, 2
			// SEMANALMENTE; any other value leaves the type as the new Receita already has it.
			Integer tipoRegistroReplicado = c.getInt(11) ;
			
			if (tipoRegistroReplicado == 0){
				receita.setTipoReplicarRegistro(EnumTipoReplicarRegistro.MENSALMENTE);
			}else if (tipoRegistroReplicado == 1){
				receita.setTipoReplicarRegistro(EnumTipoReplicarRegistro.QUINZENALMENTE);
			}else if (tipoRegistroReplicado == 2){
				receita.setTipoReplicarRegistro(EnumTipoReplicarRegistro.SEMANALMENTE);
			}

			receitas.add(receita);

		}

		db.close();
		c.close();
		helper.close();

		return receitas;
	}

	/**
	 * Same grouped-by-category listing as listarReceitasAReceber, for both received states,
	 * optionally narrowed to the selected categories through preparaSelectInCategorias. Only the
	 * two date bounds are bound as parameters; the category ids are written into the SQL text
	 * itself.
	 */
	public ArrayList<Item> listarNew(Calendar mes,
			List<CategoriaFiltro> categoriasSelecionadas) {

		ArrayList<Item> receitas = new ArrayList<Item>();
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor c = null;
		Receita receita = null;

		Calendar dataInicial = Calendar.getInstance();
		Calendar dataFinal = Calendar.getInstance();
		dataInicial.set(mes.get(Calendar.YEAR), mes.get(Calendar.MONTH),
				mes.getActualMinimum(Calendar.DATE), 0, 0, 0);
		dataFinal.set(mes.get(Calendar.YEAR), mes.get(Calendar.MONTH),
				mes.getActualMaximum(Calendar.DATE), 23, 59, 59);
		long dataInicialL = dataInicial.getTimeInMillis();
		long dataFinalL = dataFinal.getTimeInMillis();

		String sql = "SELECT g._id, "
				+ " g.descricao, "
				+ " g.valor, "
				+ " g.data, "
				+ " g.receitaRecebida, "
				+ "  cat._id, "
				+ " cat.descricao , "
				+ " g.registroFoiRepetido , "
				+ " g.idReceitaOriginalRepetido,  "
				+ " g.numeroReplicado , "
				+ " g.quantidadeReplicado, "
				+ " g.tipoReplicarRegistro "
				+ " FROM receita g, categoriaReceita cat "
				+ " where cat._id = g.id_categoriaReceita "
				+ preparaSelectInCategorias(categoriasSelecionadas)
				+ " and data >= ? and data <= ? "
				+ " order by cat.descricao desc, g.data ";

		c = db.rawQuery(
				sql,
				new String[] { String.valueOf(dataInicialL),
						String.valueOf(dataFinalL) });
		// Header logic matches listarReceitasAReceber: a new CabecalhoDivisor whenever the
		// category description differs from the previous row's.
		String categoriaAtual = "";

		while (c.moveToNext()) {

			if (!categoriaAtual.equals(c.getString(6))) {
				CabecalhoDivisor divisor = new CabecalhoDivisor();
				divisor.setDescricao(c.getString(6));
				receitas.add(divisor);
			}
			categoriaAtual = c.getString(6);

			receita = new Receita();

			receita.setId(c.getLong(0));
			receita.setDescricao(c.getString(1));

			CategoriaReceita categoria = new CategoriaReceita();

			receita.setValor(
					(BigDecimal.valueOf(c.getDouble(2))).setScale(2,
							RoundingMode.HALF_UP));

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(Long.valueOf(c.getString(3)));
			receita.setData(calendar);

			if ("S".equals(c.getString(4))) {
				receita.setReceitRecebida(ReceitaRecebida.S);
			} else {
				receita.setReceitRecebida(ReceitaRecebida.N);

			}

			categoria.setId(c.getInt(5));
			categoria.setDsecricao(c.getString(6));
			receita.setCategoriaReceita(categoria);
			receita.setRegistroFoiRepeido("S".equals(c.getString(7)) ? EnumSimNao.SIM
					: EnumSimNao.NAO);
			receita.setIdOriginalRegestroRepetido(c.getLong(8));
			receita.setNumeroReplicado(c.getInt(9));
			receita.setQuantidadeReplicado(c.getInt(10));
			
			Integer tipoRegistroReplicado = c.getInt(11) ;
			
			if (tipoRegistroReplicado == 0){
				receita.setTipoReplicarRegistro(EnumTipoReplicarRegistro.MENSALMENTE);
			}else if (tipoRegistroReplicado == 1){
				receita.setTipoReplicarRegistro(EnumTipoReplicarRegistro.QUINZENALMENTE);
			}else if (tipoRegistroReplicado == 2){
				receita.setTipoReplicarRegistro(EnumTipoReplicarRegistro.SEMANALMENTE);
			}

			receitas.add(receita);

		}

		db.close();
		c.close();
		helper.close();

		return receitas;
	}

	/**
	 * Like listarNew, but sorted newest first and grouped by day: a CabecalhoDivisor is inserted
	 * whenever the text from UtilDatas.converteDataString differs from that of the previous row.
	 * Because rows arrive in timestamp order, rows sharing that text are contiguous as long as the
	 * text changes only when the timestamp order moves past it.
	 */
	public ArrayList<Item> listarNewAgruptoData(Calendar mes,
			List<CategoriaFiltro> categoriasSelecionadas) {

		ArrayList<Item> receitas = new ArrayList<Item>();
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor c = null;
		Receita receita = null;

		Calendar dataInicial = Calendar.getInstance();
		Calendar dataFinal = Calendar.getInstance();
		dataInicial.set(mes.get(Calendar.YEAR), mes.get(Calendar.MONTH),
				mes.getActualMinimum(Calendar.DATE), 0, 0, 0);
		dataFinal.set(mes.get(Calendar.YEAR), mes.get(Calendar.MONTH),
				mes.getActualMaximum(Calendar.DATE), 23, 59, 59);
		long dataInicialL = dataInicial.getTimeInMillis();
		long dataFinalL = dataFinal.getTimeInMillis();

		String sql = "SELECT g._id, "
				+ " g.descricao, "
				+ " g.valor, "
				+ " g.data, "
				+ " g.receitaRecebida, "
				+ "  cat._id, "
				+ " cat.descricao , "
				+ " g.registroFoiRepetido , "
				+ " g.idReceitaOriginalRepetido,  "
				+ " g.numeroReplicado , "
				+ " g.quantidadeReplicado, "
				+ " g.tipoReplicarRegistro "
				+ " FROM receita g, categoriaReceita cat "
				+ " where cat._id = g.id_categoriaReceita "
				+ preparaSelectInCategorias(categoriasSelecionadas)
				+ " and data >= ? and data <= ? "
				+ " order by g.data desc ";

		c = db.rawQuery(
				sql,
				new String[] { String.valueOf(dataInicialL),
						String.valueOf(dataFinalL) });

		String dataAtual = "";

		while (c.moveToNext()) {
			
			receita = new Receita();

			// The date is parsed first here, before the other fields, because the header decision
			// depends on it.
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(Long.valueOf(c.getString(3)));
			receita.setData(calendar);

			if (!dataAtual.equals(UtilDatas.converteDataString(calendar))) {
				CabecalhoDivisor divisor = new CabecalhoDivisor();
				divisor.setDescricao(UtilDatas.converteDataString(calendar));
				receitas.add(divisor);
			}
			dataAtual = UtilDatas.converteDataString(calendar);

			receita.setId(c.getLong(0));
			receita.setDescricao(c.getString(1));

			CategoriaReceita categoria = new CategoriaReceita();

			receita.setValor(
					(BigDecimal.valueOf(c.getDouble(2))).setScale(2,
							RoundingMode.HALF_UP));

			if ("S".equals(c.getString(4))) {
				receita.setReceitRecebida(ReceitaRecebida.S);
			} else {
				receita.setReceitRecebida(ReceitaRecebida.N);

			}

			categoria.setId(c.getInt(5));
			categoria.setDsecricao(c.getString(6));
			receita.setCategoriaReceita(categoria);
			receita.setRegistroFoiRepeido("S".equals(c.getString(7)) ? EnumSimNao.SIM
					: EnumSimNao.NAO);
			receita.setIdOriginalRegestroRepetido(c.getLong(8));
			receita.setNumeroReplicado(c.getInt(9));
			receita.setQuantidadeReplicado(c.getInt(10));

			Integer tipoRegistroReplicado = c.getInt(11);

			if (tipoRegistroReplicado == 0) {
				receita.setTipoReplicarRegistro(EnumTipoReplicarRegistro.MENSALMENTE);
			} else if (tipoRegistroReplicado == 1) {
				receita.setTipoReplicarRegistro(EnumTipoReplicarRegistro.QUINZENALMENTE);
			} else if (tipoRegistroReplicado == 2) {
				receita.setTipoReplicarRegistro(EnumTipoReplicarRegistro.SEMANALMENTE);
			}

			receitas.add(receita);

		}

		db.close();
		c.close();
		helper.close();

		return receitas;
	}

	/**
	 * Sums the month's values whose receitaRecebida equals the given value's toString and returns
	 * the total as a BigDecimal. The SUM yields one row, so the loop adds a single amount to zero.
	 */
	public BigDecimal listarTotalRecebidoNaoRecebido(Calendar mes,
			ReceitaRecebida receitaRecebida) throws ErroaAoGravarDados {

		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor c = null;

		BigDecimal totalReceitas = BigDecimal.ZERO;

		Calendar dataInicial = Calendar.getInstance();
		Calendar dataFinal = Calendar.getInstance();

		try {

			dataInicial.set(mes.get(Calendar.YEAR), mes.get(Calendar.MONTH),
					mes.getActualMinimum(Calendar.DATE), 0, 0, 0);

			dataFinal.set(mes.get(Calendar.YEAR), mes.get(Calendar.MONTH),
					mes.getActualMaximum(Calendar.DATE), 23, 59, 59);

			long dataInicialL = dataInicial.getTimeInMillis();
			long dataFinalL = dataFinal.getTimeInMillis();

			// The sum runs over the receita table alone, with no category join, so rows are
			// counted regardless of their category.
			String sql = " select sum(valor) from receita "
					+ " where data >= ? and data <= ? "
					+ " and receitaRecebida = ? ";

			c = db.rawQuery(
					sql,
					new String[] { String.valueOf(dataInicialL),
							String.valueOf(dataFinalL),
							receitaRecebida.toString() });

			while (c.moveToNext()) {

				// BigDecimal.valueOf goes through the double's text, so a sum read as 250.5
				// becomes 250.5 with no binary tail and no fixed scale.
				totalReceitas = totalReceitas.add((BigDecimal
						.valueOf(c.getDouble(0))));

			}
		} catch (Exception e) {

			throw new ErroaAoGravarDados(e.getMessage());

		} finally {
			db.close();
			c.close();
			helper.close();

		}

		return totalReceitas;
	}

	/**
	 * Sums every value dated in the month, received or not, with the same single-row reading as
	 * listarTotalRecebidoNaoRecebido.
	 */
	public BigDecimal listarTotal(Calendar mes) throws ErroaAoGravarDados {

		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor c = null;

		BigDecimal totalReceitas = BigDecimal.ZERO;

		Calendar dataInicial = Calendar.getInstance();
		Calendar dataFinal = Calendar.getInstance();

		try {

			dataInicial.set(mes.get(Calendar.YEAR), mes.get(Calendar.MONTH),
					mes.getActualMinimum(Calendar.DATE), 0, 0, 0);

			dataFinal.set(mes.get(Calendar.YEAR), mes.get(Calendar.MONTH),
					mes.getActualMaximum(Calendar.DATE), 23, 59, 59);

			long dataInicialL = dataInicial.getTimeInMillis();
			long dataFinalL = dataFinal.getTimeInMillis();

			String sql = " select sum(valor) from receita "
					+ " where data >= ? and data <= ?";

			c = db.rawQuery(
					sql,
					new String[] { String.valueOf(dataInicialL),
							String.valueOf(dataFinalL) });

			while (c.moveToNext()) {

				totalReceitas = totalReceitas.add((BigDecimal
						.valueOf(c.getDouble(0))));

			}
		} catch (Exception e) {
			Log.d("ListarTotal", e.getMessage());
			throw new ErroaAoGravarDados(e.getMessage());

		} finally {
			db.close();
			c.close();
			helper.close();

		}

		return totalReceitas;
	}

	/**
	 * Lists the records of the single day in mes, not the whole month, newest first and then by
	 * description. ReceitaRecebida.S or N adds a literal filter on that state; any other value
	 * leaves the filter blank and both states are returned.
	 */
	public ArrayList<Receita> listarReceitasDoDia(Calendar mes, ReceitaRecebida filtro)
			throws ErroaAoGravarDados {

		ArrayList<Receita> receitas = new ArrayList<Receita>();
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor c = null;
		Receita receita = null;

		Calendar dataInicial = Calendar.getInstance();
		Calendar dataFinal = Calendar.getInstance();
		// The day's bounds keep mes's own day of month, from 00:00:00 to 23:59:59; BETWEEN in the
		// query is inclusive on both ends.
		dataInicial.set(mes.get(Calendar.YEAR), mes.get(Calendar.MONTH),
				mes.get(Calendar.DATE), 0, 0, 0);
		dataFinal.set(mes.get(Calendar.YEAR), mes.get(Calendar.MONTH),
				mes.get(Calendar.DATE), 23, 59, 59);
		long dataInicialL = dataInicial.getTimeInMillis();
		long dataFinalL = dataFinal.getTimeInMillis();
		
		// The filter is a fixed literal chosen from the enum, never text taken from the caller,
		// and it is inserted right after the join condition.
		String filtroSql = " ";
		
		if (filtro.equals( ReceitaRecebida.S)){
			filtroSql = " and r.receitaRecebida = 'S' ";
		}else if (filtro.equals( ReceitaRecebida.N)){
			filtroSql = " and r.receitaRecebida = 'N' ";
		}

		try {

			String sql = "SELECT r._id, "
					+ " r.descricao, "
					+ " r.valor, "
					+ " r.data, "
					+ " r.receitaRecebida, "
					+ "  cat._id, "
					+ " cat.descricao,  "
					+ " r.registroFoiRepetido , "
					+ "  r.idReceitaOriginalRepetido,  "
					+ "  r.numeroReplicado , "
					+ " r.quantidadeReplicado "
					+ " FROM receita r, categoriaReceita cat "
					+ " where cat._id = r.id_categoriaReceita "
					+ filtroSql
					+ " and data between  ? and  ? "
					+ " order by data desc, r.descricao  ";

			c = db.rawQuery(
					sql,
					new String[] { String.valueOf(dataInicialL),
							String.valueOf(dataFinalL)});

			try {

				while (c.moveToNext()) {

					receita = new Receita();

					receita.setId(c.getLong(0));
					receita.setDescricao(c.getString(1));

					CategoriaReceita categoria = new CategoriaReceita();

					// As in consultarReceita, the value is not rounded here, unlike the month
					// listings, which round to two places.
					receita.setValor((BigDecimal
							.valueOf(c.getDouble(2))));

					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(Long.parseLong(c.getString(3)));
					receita.setData(calendar);

					if ("S".equals(c.getString(4))) {
						receita.setReceitRecebida(ReceitaRecebida.S);
					} else {
						receita.setReceitRecebida(ReceitaRecebida.N);

					}

					categoria.setId(c.getInt(5));
					categoria.setDsecricao(c.getString(6));
					receita.setCategoriaReceita(categoria);
					receita.setRegistroFoiRepeido("S".equals(c.getString(7)) ? EnumSimNao.SIM
							: EnumSimNao.NAO);
					receita.setIdOriginalRegestroRepetido(c.getLong(8));
					receita.setNumeroReplicado(c.getInt(9));
					receita.setQuantidadeReplicado(c.getInt(10));

					receitas.add(receita);

				}
			} catch (Exception e) {
				Log.d("listarReceitasDoDia", e.getMessage());
				throw new ErroaAoGravarDados(e.getMessage());
			} finally {
				c.close();
			}

		} catch (Exception e) {
			Log.d("listarGastosDoDia", e.getMessage());
			throw new ErroaAoGravarDados(e.getMessage());
		} finally {
			db.close();
			helper.close();

		}

		return receitas;
	}

}
