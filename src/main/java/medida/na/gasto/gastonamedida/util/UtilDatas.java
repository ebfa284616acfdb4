package medida.na.gasto.gastonamedida.util;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class UtilDatas {

	private static Calendar dataSistemaRoot = null;

	public static String getDescricaoMes(int posicao){

		String[] meses = new String[]{"Janeiro", "Fevereiro", "Março", "Abril",
				"Maio", "Junho", "Julho", "Agosto",
				"Setembro", "Outubro", "Novembro", "Dezembro"};

		// posicao is 0-based like Calendar.MONTH, so 0 is Janeiro. A value outside 0 to 11 throws
		// ArrayIndexOutOfBoundsException.
		return meses[posicao];
	}

	public static String converteDataString(Calendar cal){
		SimpleDateFormat sdf  = null;

		String data="";
		try {
			sdf = new SimpleDateFormat("dd/MM/yyyy");
			data = sdf.format(cal.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	public static Calendar convertStringData(String dataInformada){
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

		Calendar dtConvertida = Calendar.getInstance();

		try {
			// If parsing fails, the date stays today.
			dtConvertida.setTime(format.parse(dataInformada));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		Calendar agora = Calendar.getInstance();
		// The time of day always comes from now: a parsed dd/MM/yyyy keeps its day but takes
		// hours, minutes, seconds and milliseconds from the current clock.
		dtConvertida.set(Calendar.HOUR_OF_DAY, agora.get(Calendar.HOUR_OF_DAY));
		dtConvertida.set(Calendar.MINUTE, agora.get(Calendar.MINUTE));
		dtConvertida.set(Calendar.SECOND, agora.get(Calendar.SECOND));
		dtConvertida.set(Calendar.MILLISECOND, agora.get(Calendar.MILLISECOND));

		return dtConvertida;
	}

	/**
	 * RETORNA A HORA E MINUTO SEPARADOS POR :
	 *
	 * @param cal
	 * @return String
	 */
	public static String getHoraMinutoData(Calendar cal) {
		SimpleDateFormat sdf = null;

		String data="";
		try {
			sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
			data = sdf.format(cal.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Converte String para CAlendar. Informe uma string no formato "dd/MM/yyyy HH:mm"
	 * Irá retornar o objeto calendario.
	 *
	 * @param dataInformada
	 * @return Calendar
	 */
	public static Calendar convertStringCalendarDataHoraMinuto(String dataInformada)  {
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");

		Calendar dtConvertida = Calendar.getInstance();

		try {
			// On success, seconds and milliseconds are zero. On a parse failure the current date
			// and time are returned instead.
			dtConvertida.setTime(format.parse(dataInformada));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dtConvertida;
	}
	
	/**
	 * Transforma a data informada em uma string
	 * 
	 * @param dateCalendar
	 * @return String
	 */
	public static String converteCalendarParaStringHoras(Calendar dateCalendar){
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		
		String dataFormat = sdf.format(dateCalendar.getTime());
		
		return dataFormat;
	}

	/**
	 * Irá retornar um objeto Calendar com a data e hora do sistemas.
	 *
	 * @return Calendar
	 */
	public static Calendar getDataSistemaRoot() {
		// Created once and then shared. It keeps the time of the first call, and any caller that
		// changes it changes it for everyone.
		if (dataSistemaRoot == null) {
			dataSistemaRoot = Calendar.getInstance();
		}

		return dataSistemaRoot;
	}

	public static void setDataSistemaRoot(Calendar calendar) {

		dataSistemaRoot = calendar;
	}

	public static Integer pegaUltimoDiaValidoMes(Calendar dataCal, Integer diaCadatrado){

		// Clamps the day to the length of the month: 31 in a 28-day February gives 28.
		if(diaCadatrado > dataCal.getActualMaximum(Calendar.DAY_OF_MONTH)){
			return dataCal.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		return diaCadatrado;
	}

	/**
	 * Converte data para calendar olhar formato de data.
	 *
	 * @param dataGasto
	 * @return Calendar
	 * @throws ParseException
	 */
	public static Calendar getDataStringToCalendar(String dataGasto) throws ParseException {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		// Unlike the other converters, this one throws ParseException on bad input instead of
		// falling back to now.
		cal.setTime(sdf.parse(dataGasto));
		return cal;
	}

	/**
	 * Irá retornar a descrição do dia da semana
	 *
	 * @param dia
	 * @return String
	 */
	public static String getDescricaoDiaSemana(Integer dia){
		DateFormatSymbols dfs = new DateFormatSymbols();
		String[] weekdays = dfs.getWeekdays();
		// dia is a Calendar.DAY_OF_WEEK value from 1 (Sunday) to 7; index 0 of this array is
		// empty. Names come from the default locale.
		return weekdays[dia];
	}
}
