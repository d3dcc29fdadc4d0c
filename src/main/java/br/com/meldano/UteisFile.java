package br.com.meldano;

import java.io.File;
import java.nio.file.Files;

/**
 * Leitura, escrita e nomes de arquivos.
 */
public class UteisFile {

    /**
     * O texto do arquivo, ou null quando nao pode ser lido.
     */
    public static String readByte(File file) {
        byte[] bty = UteisMetodos.toByte(file);
        return bty == null ? null : new String(bty);
    }

    /**
     * O texto depois do ultimo ponto: "report.pdf" da "pdf".
     */
    public static String getFileExtension(String name) {
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /**
     * O caminho de f abaixo de base, separado por "/"; sem base, o nome do arquivo.
     */
    public static String getRelativePath(String base, File f) {
        if (base == null) {
            return f.getName();
        }
        return new File(base).toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
    }

    public static void write(File file, byte[] bty) throws Exception {
        Files.write(file.toPath(), bty);
    }

}
