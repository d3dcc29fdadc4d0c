/*
 * Formats a Date as text using a SimpleDateFormat pattern given by the caller.
 */
package br.com.meldano;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UtilData {
	public static String formatarData(Date data, String padrao) {
		// A new formatter per call, so no instance is shared between threads.
		SimpleDateFormat formatador = new SimpleDateFormat(padrao);
		return formatador.format(data);
	}
}
