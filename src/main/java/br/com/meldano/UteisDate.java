/*
 * Static helpers that format, parse, read and shift dates held as java.util.Date, java.sql.Date or
 * epoch milliseconds. Most overloads funnel into one worker per operation. The long and
 * java.util.Date variants wrap their value in a java.sql.Date. The worker loads its millis into a
 * fresh Calendar and reads or changes one field, and the mutators write the result back into the
 * caller's object with setTime. Formatting goes through convertDate(Date, String) with a pt-BR
 * locale, and parsing goes through convertDate(String, String). Calendar work uses the JVM default
 * time zone, while the LocalDate and LocalDateTime getters use the fixed ZONE_ID, so the two
 * families can report different days near midnight.
 */
package br.com.meldano;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UteisDate {

	/**
	 * Read only by getLocalDate and getLocalDateTime. Every Calendar-based getter and mutator
	 * below resolves fields in the JVM default zone instead, so changing this constant does not
	 * move them.
	 */
	public static final ZoneId	ZONE_ID	= ZoneId.of("America/Sao_Paulo");

	/**
	 * SimpleDateFormat patterns, reached through the public value field. JAVA_DEFAULT doubles as
	 * the fallback pattern when convertDate(String, String) gets a null or blank format. In ISO,
	 * XXX prints the zone offset with a colon, such as -03:00.
	 */
	public static enum FormatData implements Serializable {

		ISO("yyyy-MM-dd'T'HH:mm:ssXXX"),
		JAVA_DEFAULT("yyyy-MM-dd HH:mm:ss"),
		DATA_SIMPLES("dd/MM/yyyy"),
		DATA_HORA("dd/MM/yyyy HH:mm:ss"),
		DATA_HORA_SIMPLES("dd/MM/yyyy HH:mm"),
		/**
		 * The quoted de is literal text. EEEE and MMMM give full weekday and month names, which
		 * come out in Portuguese because convertDate(Date, String) formats with a pt-BR locale.
		 */
		DATA_ESCRITO("EEEE, dd 'de' MMMM 'de' yyyy"),
		HORA_COMPLETA("HH:mm:ss"),
		HORA("HH:mm"),
		MES_BREVE("MMM"),
		/**
		 * Five M letters behave like four in SimpleDateFormat: the full month name, not a number.
		 */
		MES_COMPLETO("MMMMM");

		public String	value;

		private FormatData(String value) {
			this.value = value;
		}

	}

	public static String convertDateISO() {
		return convertDateISO(new Date());
	}

	/**
	 * Formats the date as an ISO 8601 instant in UTC: <br />
	 * <code>yyyy-MM-dd'T'HH:mm:ssZ </code>
	 * 
	 * @param date
	 * @return String
	 */
	public static String convertDateISO(Date date) {
		// ISO_INSTANT prints the instant in UTC with a trailing Z. It adds fractional seconds only
		// when they are non-zero, so a date at exactly 10:00:00.000 UTC prints without a fraction.
		ZonedDateTime zone = ZonedDateTime.of(LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()), ZoneId.systemDefault());
		return zone.format(DateTimeFormatter.ISO_INSTANT);
	}

	public static String convertDate(Date data, FormatData format) {
		// A null date yields an empty string here. The String-pattern overload below returns null
		// for the same input.
		if (data == null) return "";
		return convertDate(data.getTime(), format);
	}

	public static String convertDate(java.sql.Date data, FormatData format) {
		if (data == null) return "";
		return convertDate(data.getTime(), format);
	}

	public static String convertDate(long time) {
		return convertDate(time, FormatData.DATA_HORA);
	}

	public static String convertDate(long time, FormatData format) {
		return convertDate(time, format.value);
	}

	public static String convertDate(long time, String format) {
		return convertDate(new Date(time), format);
	}

	public static String convertDate(Date data, String format) {
		if (data == null) return null;
		try {
			// The locale only affects text fields such as month and weekday names. Numeric
			// patterns like DATA_SIMPLES give the same output in any locale.
			SimpleDateFormat simpleDate = new SimpleDateFormat(format, new Locale("pt", "BR"));
			return simpleDate.format(data);
		} catch (Exception e) {
			return "";
		}

	}

	public static java.sql.Date convertDate(java.sql.Date data, String format) {
		if (data == null) return null;
		// Formatting and then re-parsing with the same pattern drops every field the pattern
		// lacks. For example, with dd/MM/yyyy a value at 14:30 comes back as midnight of that day
		// in the default zone. A failed parse returns null.
		return convertDate(new SimpleDateFormat(format).format(data), format);
	}

	public static java.sql.Date convertDate(String data, FormatData format) {
		return convertDate(data, format.value);
	}

	public static java.sql.Date convertDate(String data, String format) {
		try {
			// Null or blank patterns fall back to yyyy-MM-dd HH:mm:ss, so callers may pass an
			// empty format to parse that layout.
			if (format == null || format.trim().equals("")) format = FormatData.JAVA_DEFAULT.value;
			// SimpleDateFormat is lenient by default, so an impossible day rolls over: 31/02/2024
			// with dd/MM/yyyy parses as 02/03/2024. Any failure, including null text, returns null
			// instead of throwing.
			return new java.sql.Date(new SimpleDateFormat(format).parse(data).getTime());
		} catch (Exception ex) {
			return null;
		}
	}

	public static LocalDate getLocalDate(long time) {
		return getLocalDate(new Date(time));
	}

	/**
	 * Get LocalDate
	 * 
	 * @param time
	 * @return LocalDate
	 */
	public static LocalDate getLocalDate(Date time) {
		// Converting through ZONE_ID gives the calendar date in America/Sao_Paulo whatever the JVM
		// default zone is. A null argument is not guarded here.
		return LocalDateTime.ofInstant(time.toInstant(), ZONE_ID).toLocalDate();
	}

	public static LocalDateTime getLocalDateTime(long time) {
		return getLocalDateTime(new Date(time));
	}

	/**
	 * Get LocalDateTime
	 * 
	 * @param time
	 * @return LocalDateTime
	 */
	public static LocalDateTime getLocalDateTime(Date time) {
		return LocalDateTime.ofInstant(time.toInstant(), ZONE_ID);
	}

	public static int getSec(long time) {
		return getSec(new java.sql.Date(time));
	}

	public static int getSec(Date data) {
		// A null date gives 0, which callers cannot tell apart from a real second of zero. The
		// same holds for getMin, getHour and getYear.
		if (data == null) return 0;
		return getSec(new java.sql.Date(data.getTime()));
	}

	public static int getSec(java.sql.Date data) {
		try {
			// Each getter builds its own Calendar in the default zone and locale. The catch turns
			// any failure, including a null argument, into 0.
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(data.getTime());
			return c.get(Calendar.SECOND);
		} catch (Exception ex) {
			return 0;
		}
	}

	public static int getMin(long time) {
		return getMin(new java.sql.Date(time));
	}

	public static int getMin(Date data) {
		if (data == null) return 0;
		return getMin(new java.sql.Date(data.getTime()));
	}

	public static int getMin(java.sql.Date data) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(data.getTime());
			return c.get(Calendar.MINUTE);
		} catch (Exception ex) {
			return 0;
		}
	}

	public static int getHour(long time) {
		return getHour(new java.sql.Date(time));
	}

	public static int getHour(Date data) {
		if (data == null) return 0;
		return getHour(new java.sql.Date(data.getTime()));
	}

	public static int getHour(java.sql.Date data) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(data.getTime());
			return c.get(Calendar.HOUR_OF_DAY);
		} catch (Exception ex) {
			return 0;
		}
	}

	public static int getDay(long time) {
		return getDay(new java.sql.Date(time));
	}

	public static int getDay(Date data) {
		if (data == null) return 0;
		return getDay(new java.sql.Date(data.getTime()));
	}

	public static int getDay(java.sql.Date data) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(data.getTime());
			return c.get(Calendar.DAY_OF_MONTH);
		} catch (Exception ex) {
			return 0;
		}
	}

	public static int getMonth(long time) {
		return getMonth(new java.sql.Date(time));
	}

	public static int getMonth(Date data) {
		if (data == null) return 0;
		return getMonth(new java.sql.Date(data.getTime()));
	}

	public static int getMonth(java.sql.Date data) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(data.getTime());
			// Calendar months are 0-based, so one is added to return 1 for January through 12 for
			// December.
			return c.get(Calendar.MONTH) + 1;
		} catch (Exception ex) {
			return 0;
		}
	}

	public static String getMonth(int mes) {
		return getMonth(mes, FormatData.MES_BREVE);
	}

	/**
	 * The year and time come from the current moment, and only the month is replaced. Because
	 * Calendar is lenient, mes = 13 gives January of next year and mes = 0 gives December of last
	 * year. The name is formatted with the pt-BR locale.
	 */
	public static String getMonth(int mes, FormatData format) {
		Calendar c = Calendar.getInstance();
		// mes is 1-based; day 1 keeps a shorter month from rolling over.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, mes - 1);
		return UteisDate.convertDate(c.getTimeInMillis(), format);
	}

	public static int getYear() {
		return getYear(System.currentTimeMillis());
	}

	public static int getYear(Date data) {
		if (data == null) return 0;
		return getYear(new java.sql.Date(data.getTime()));
	}

	public static int getYear(long time) {
		return getYear(new java.sql.Date(time));
	}

	public static int getYear(java.sql.Date data) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(data.getTime());
			return c.get(Calendar.YEAR);
		} catch (Exception ex) {
			return 0;
		}
	}

	public static void setUltimoDia(java.sql.Date date) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date.getTime());
		// getActualMaximum reads the length of the month being held, so a date in February 2024
		// moves to the 29th. The time of day is kept, and the caller's object is changed in place.
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		date.setTime(c.getTimeInMillis());
	}

	public static void setUltimoDia(java.util.Date date) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date.getTime());
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		date.setTime(c.getTimeInMillis());
	}

	public static long getPrimeiroDia() {
		java.sql.Date d = new java.sql.Date(System.currentTimeMillis());
		// Only the day is reset, so the result is the first of the current month at the current
		// time of day, not at midnight.
		setDia(1, d);
		return d.getTime();
	}

	public static long getUltimoDia() {
		return getUltimoDia(System.currentTimeMillis());
	}

	public static long getUltimoDia(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return c.getTimeInMillis();
	}

	public static long getTime() {
		return System.currentTimeMillis();
	}

	public static int getCurrentHour() {
		return UteisDate.getHour(UteisDate.getTime());
	}

	public static int getCurrentDay() {
		return UteisDate.getDay(UteisDate.getTime());
	}

	public static int getCurrentMonth() {
		return UteisDate.getMonth(UteisDate.getTime());
	}

	public static int getCurrentYear() {
		return UteisDate.getYear(UteisDate.getTime());
	}

	public static void setMaxHora(java.util.Date data) {
		if (data == null) return;
		data.setTime(getMaxHora(data.getTime()));
	}

	public static void setMaxHora(java.sql.Date data) {
		if (data == null) return;
		data.setTime(getMaxHora(data.getTime()));
	}

	/**
	 * Unlike setMaxHora, these overloads return a new object and leave the argument unchanged.
	 */
	public static java.util.Date getMaxHora(java.util.Date data) {
		return new Date(getMaxHora(data.getTime()));
	}

	public static java.sql.Date getMaxHora(java.sql.Date data) {
		return new java.sql.Date(getMaxHora(data.getTime()));
	}

	/**
	 * Sets the last millisecond of the same day in the default zone, 23:59:59.999, so the result
	 * works as an inclusive end of a day range.
	 */
	public static long getMaxHora(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		return c.getTimeInMillis();
	}

	public static void setMinHora(java.util.Date data) {
		if (data == null) return;
		data.setTime(getMinHora(data.getTime()));
	}

	public static void setMinHora(java.sql.Date data) {
		if (data == null) return;
		data.setTime(getMinHora(data.getTime()));
	}

	public static java.util.Date getMinHora(java.util.Date data) {
		return new Date(getMinHora(data.getTime()));
	}

	public static java.sql.Date getMinHora(java.sql.Date data) {
		return new java.sql.Date(getMinHora(data.getTime()));
	}

	/**
	 * Zeroing every time field gives midnight at the start of the same day in the default zone.
	 */
	public static long getMinHora(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public static void addSec(int value, java.util.Date date) {
		if (date == null) return;
		// The value is copied into a java.sql.Date so that one worker serves both types. The
		// result is then written back, so the caller's object changes in place. A null date is
		// ignored here.
		java.sql.Date d = new java.sql.Date(date.getTime());
		addSec(value, d);
		date.setTime(d.getTime());
	}

	public static void addSec(int value, java.sql.Date date) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date.getTime());
		c.add(Calendar.SECOND, value);
		date.setTime(c.getTimeInMillis());
	}

	public static void addMin(int value, java.util.Date date) {
		if (date == null) return;
		java.sql.Date d = new java.sql.Date(date.getTime());
		addMin(value, d);
		date.setTime(d.getTime());
	}

	public static void addMin(int value, java.sql.Date date) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date.getTime());
		c.add(Calendar.MINUTE, value);
		date.setTime(c.getTimeInMillis());
	}

	public static void addHour(int value, java.util.Date date) {
		if (date == null) return;
		java.sql.Date d = new java.sql.Date(date.getTime());
		addHour(value, d);
		date.setTime(d.getTime());
	}

	public static void addHour(int value, java.sql.Date date) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date.getTime());
		c.add(Calendar.HOUR_OF_DAY, value);
		date.setTime(c.getTimeInMillis());
	}

	public static void addDia(int value, java.util.Date date) {
		if (date == null) return;
		java.sql.Date d = new java.sql.Date(date.getTime());
		addDia(value, d);
		date.setTime(d.getTime());
	}

	public static void addDia(int value, java.sql.Date date) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date.getTime());
		c.add(Calendar.DAY_OF_MONTH, value);
		date.setTime(c.getTimeInMillis());
	}

	public static void addMes(int value, java.util.Date date) {
		if (date == null) return;
		java.sql.Date d = new java.sql.Date(date.getTime());
		addMes(value, d);
		date.setTime(d.getTime());
	}

	public static void addMes(int value, java.sql.Date date) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date.getTime());
		// Calendar.add clamps the day to the new month's length: January 31 plus one month gives
		// February 29 in 2024, and adding one month again gives March 29, not March 31.
		c.add(Calendar.MONTH, value);
		date.setTime(c.getTimeInMillis());
	}

	public static void addAno(int value, java.util.Date date) {
		if (date == null) return;
		java.sql.Date d = new java.sql.Date(date.getTime());
		addAno(value, d);
		date.setTime(d.getTime());
	}

	public static void addAno(int value, java.sql.Date date) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date.getTime());
		// The same clamping applies: February 29, 2024 plus one year gives February 28, 2025.
		c.add(Calendar.YEAR, value);
		date.setTime(c.getTimeInMillis());
	}

	public static void setMili(int value, java.util.Date date) {
		java.sql.Date dt = new java.sql.Date(date.getTime());
		setMili(value, dt);
		date.setTime(dt.getTime());
	}

	public static void setMili(int value, java.sql.Date date) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date.getTime());
		c.set(Calendar.MILLISECOND, value);
		date.setTime(c.getTimeInMillis());
	}

	public static void setSec(int value, java.util.Date date) {
		java.sql.Date dt = new java.sql.Date(date.getTime());
		setSec(value, dt);
		date.setTime(dt.getTime());
	}

	/**
	 * Calendar.set is lenient, so out-of-range values carry into larger fields. setSec(75) gives
	 * one minute and 15 seconds past the minute, and setDia(0) gives the last day of the previous
	 * month.
	 */
	public static void setSec(int value, java.sql.Date date) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date.getTime());
		c.set(Calendar.SECOND, value);
		date.setTime(c.getTimeInMillis());
	}

	public static void setMin(int value, java.util.Date date) {
		java.sql.Date dt = new java.sql.Date(date.getTime());
		setMin(value, dt);
		date.setTime(dt.getTime());
	}

	public static void setMin(int value, java.sql.Date date) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date.getTime());
		c.set(Calendar.MINUTE, value);
		date.setTime(c.getTimeInMillis());
	}

	public static void setHour(int value, java.util.Date date) {
		java.sql.Date dt = new java.sql.Date(date.getTime());
		setHour(value, dt);
		date.setTime(dt.getTime());
	}

	public static void setHour(int value, java.sql.Date date) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date.getTime());
		c.set(Calendar.HOUR_OF_DAY, value);
		date.setTime(c.getTimeInMillis());
	}

	public static void setDia(int value, Date date) {
		java.sql.Date dt = new java.sql.Date(date.getTime());
		setDia(value, dt);
		date.setTime(dt.getTime());
	}

	public static void setDia(int value, java.sql.Date date) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date.getTime());
		c.set(Calendar.DAY_OF_MONTH, value);
		date.setTime(c.getTimeInMillis());
	}

	public static void setMes(int value, java.sql.Date date) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date.getTime());
		// Takes a 1-based month and converts it to Calendar's 0-based MONTH.
		c.set(Calendar.MONTH, value - 1);
		date.setTime(c.getTimeInMillis());
	}

	public static void setAno(int value, java.util.Date date) {
		java.sql.Date dt = new java.sql.Date(date.getTime());
		setAno(value, dt);
		date.setTime(dt.getTime());
	}

	public static void setAno(int value, java.sql.Date date) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date.getTime());
		c.set(Calendar.YEAR, value);
		date.setTime(c.getTimeInMillis());
	}

	/**
	 * Starts from the current moment and overwrites each field. Calendar only resolves the fields
	 * in getTimeInMillis, so the order of the set calls does not matter. Overflow rolls forward,
	 * so day 31 of month 2 in 2024 becomes March 2. Zeroing the milliseconds keeps equal inputs
	 * giving equal results.
	 */
	public static long getDate(int day, int month, int year, int hr, int mn, int sec) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.YEAR, year);
		c.set(Calendar.HOUR_OF_DAY, hr);
		c.set(Calendar.MINUTE, mn);
		c.set(Calendar.SECOND, sec);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * Same as the six-argument form with the time fixed at midnight in the default zone.
	 */
	public static long getDate(int day, int month, int year) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.YEAR, year);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public static float diffDays(java.sql.Date data1, java.sql.Date data2) {
		return diffDays(new java.util.Date(data1.getTime()), new java.util.Date(data2.getTime()));
	}

	public static float diffDays(java.util.Date data1, java.util.Date data2) {
		if (data1 == null || data2 == null) return 0;
		long time;
		// Ordering the operands keeps the difference non-negative whichever date comes first.
		if (data2.before(data1))
			time = data1.getTime() - data2.getTime();
		else
			time = data2.getTime() - data1.getTime();

		// The long is divided by a whole day in milliseconds before it becomes a float, so
		// fractions are dropped: 36 hours gives 1.0 and 23 hours gives 0.0.
		return time / (60 * 60 * 24 * 1000);// dias
	}

	public static boolean validate(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setLenient(false);
		cal.setTimeInMillis(time);
		try {
			cal.getTime();
			return true;
		} catch (Exception e) {
			System.out.println(e);
			return false;
		}
	}

	public static boolean validate(String data, FormatData format) {
		return validate(data, format.value);
	}

	/**
	 * Metodo para validar a data
	 * 
	 * @return TRUE para data valida e FALSE para data invalida
	 */
	public static boolean validate(String data, String format) {
		// Null or blank text is invalid before any parsing.
		if (data == null || data.trim().equals("")) return false;
		try {
			// Slashes become dashes in both the pattern and the text, so 10/05/2024 is accepted by
			// dd-MM-yyyy and 10-05-2024 by dd/MM/yyyy.
			format = format.replaceAll("/", "-");
			SimpleDateFormat df = new SimpleDateFormat(format);
			// Strict parsing rejects impossible dates such as 31/02/2024, which the lenient parse
			// in convertDate would roll over.
			df.setLenient(false);
			data = data.replaceAll("/", "-");
			if (!(df.parse(data) instanceof Date)) return false;
			return true;
		} catch (Exception e) {
			// The exception is printed to standard output and reported only as false.
			System.out.println(e);
			return false;
		}
	}

}
