package br.com.meldano;

public class UtilNumero {
	
	public static String formatarNumeroQuantidadeCasas( int quantidadeCasas, Number numero ) {
		String numeroFormatado = null;
		
		StringBuffer formato = new StringBuffer();
		
		// Monta o padrao "%0<casas>d", que completa o numero com zeros a esquerda
		formato.append( "%0" )
			.append( quantidadeCasas )
			.append( "d" );
		
		// With 4 places, 42 becomes "0042". Longer numbers are never cut, and non-integer types
		// throw.
		numeroFormatado = String.format(formato.toString(), numero );
		
		return numeroFormatado;
	}

}
