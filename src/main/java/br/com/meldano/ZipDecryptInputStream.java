package br.com.meldano;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Le um zip criptografado no formato tradicional PKWARE (ZipCrypto) e entrega o zip puro que o
 * java.util.zip.ZipInputStream le. Uma senha errada lanca ZipException.
 */
public class ZipDecryptInputStream extends FilterInputStream {

    public ZipDecryptInputStream(InputStream in, String pwd) throws IOException {
        super(decrypt(in, pwd));
    }

    private static InputStream decrypt(InputStream in, String pwd) throws IOException {
        try (InputStream zip = in) {
            return new ByteArrayInputStream(ZipEncryptOutputStream.rewrite(zip.readAllBytes(), pwd, false));
        }
    }

}
