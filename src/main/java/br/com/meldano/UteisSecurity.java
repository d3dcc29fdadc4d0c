/*
 * Reads certificates from an X.509 stream, and keys or certificates from a key store stream of the
 * platform's default type. The key store methods share getKeyStore, which loads the whole store
 * with the password before the alias is looked up.
 */
package br.com.meldano;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/**
 * Certificados e chaves de arquivos X.509 e KeyStore.
 */
public class UteisSecurity {

    /**
     * Um certificado X.509, em DER ou PEM.
     */
    public static Certificate getCertificate(InputStream cert) throws Exception {
        return CertificateFactory.getInstance("X.509").generateCertificate(cert);
    }

    /**
     * O certificado codificado do alias num KeyStore do tipo padrao.
     */
    public static byte[] getCertificate(InputStream keystore, String alias, String pwd) throws Exception {
        // An alias with no certificate gives null here, so the call ends in NullPointerException.
        return getKeyStore(keystore, pwd).getCertificate(alias).getEncoded();
    }

    public static PublicKey getPublicKey(InputStream cert) throws Exception {
        return getCertificate(cert).getPublicKey();
    }

    /**
     * Parameters come in the order keystore, password, alias, unlike getCertificate, and the same
     * password opens both the store and the key.
     */
    public static PrivateKey getPrivateKey(InputStream keystore, String pwd, String alias) throws Exception {
        return (PrivateKey) getKeyStore(keystore, pwd).getKey(alias, pwd.toCharArray());
    }

    private static KeyStore getKeyStore(InputStream keystore, String pwd) throws Exception {
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        ks.load(keystore, pwd == null ? null : pwd.toCharArray());
        return ks;
    }

}
