/*
 * Buffers a whole zip in memory and, on close, rewrites it with each entry encrypted by the
 * traditional PKWARE scheme; ZipDecryptInputStream calls the same rewrite with encrypt false.
 * rewrite walks the central directory, copies each local header and body, encrypts or decrypts the
 * body and patches flags, sizes and offsets. The keys are three ints seeded from the password and
 * stepped by every plaintext byte through updateKeys, and streamByte reads them to get each
 * keystream byte.
 */
package br.com.meldano;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.zip.ZipException;

/**
 * Recebe o zip que o java.util.zip.ZipOutputStream escreve e, ao fechar, grava em out o mesmo
 * zip com cada entrada criptografada com a senha no formato tradicional PKWARE (ZipCrypto).
 */
public class ZipEncryptOutputStream extends OutputStream {

    /**
     * Per-byte CRC-32 table used by crc in the key updates.
     */
    private static final int[] CRC_TABLE = new int[256];

    static {
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
            }
            CRC_TABLE[n] = c;
        }
    }

    /**
     * Holds everything written until close, so nothing reaches out before then.
     */
    private final ByteArrayOutputStream zip = new ByteArrayOutputStream();
    private final OutputStream out;
    private final String pwd;

    public ZipEncryptOutputStream(OutputStream out, String pwd) {
        this.out = out;
        this.pwd = pwd;
    }

    @Override
    public void write(int b) {
        zip.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        zip.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        // The rewrite needs the end-of-central-directory record, so it can only run on the
        // finished zip.
        out.write(rewrite(zip.toByteArray(), pwd, true));
        out.close();
    }

    /**
     * Reescreve o zip entrada por entrada, a partir do diretorio central: criptografa cada uma
     * (encrypt) ou decifra as criptografadas. Tamanhos e CRC vao no cabecalho local, sem data
     * descriptor. Uma senha errada lanca ZipException.
     */
    static byte[] rewrite(byte[] zip, String pwd, boolean encrypt) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        // 22 bytes is the smallest end record, and scanning back from there skips any trailing zip
        // comment.
        int eocd = zip.length - 22;
        while (eocd >= 0 && in.getInt(eocd) != 0x06054b50) {
            eocd--;
        }
        if (eocd < 0) {
            throw new ZipException("zip end header not found");
        }
        int count = in.getShort(eocd + 10) & 0xffff;
        // Offset of the first central directory entry; cd then advances one entry at a time.
        int cd = in.getInt(eocd + 16);
        ByteArrayOutputStream local = new ByteArrayOutputStream();
        ByteArrayOutputStream central = new ByteArrayOutputStream();
        for (int i = 0; i < count; i++) {
            int flags = in.getShort(cd + 8) & 0xffff;
            int crc = in.getInt(cd + 16);
            int off = in.getInt(cd + 42);
            // Data starts after the 30-byte fixed local header plus its name and extra fields,
            // whose lengths come from the local header itself.
            int data = off + 30 + (in.getShort(off + 26) & 0xffff) + (in.getShort(off + 28) & 0xffff);
            // Only the compressed size from the central entry is copied, so any data descriptor
            // after the data is dropped.
            byte[] body = Arrays.copyOfRange(zip, data, data + in.getInt(cd + 20));
            if (encrypt) {
                // The check byte is the high byte of the CRC, which the local header will also
                // carry.
                body = encrypt(body, pwd, crc >>> 24);
                flags |= 1;
            } else if ((flags & 1) != 0) {
                // com data descriptor o byte de conferencia e o byte alto da hora do arquivo
                body = decrypt(body, pwd, (flags & 8) != 0 ? (in.getShort(off + 10) >> 8) & 0xff : crc >>> 24);
                flags &= ~1;
            }
            // Sizes and CRC are written into the local header below, so the data-descriptor flag
            // is cleared.
            flags &= ~8;
            ByteBuffer header = ByteBuffer.wrap(Arrays.copyOfRange(zip, off, data)).order(ByteOrder.LITTLE_ENDIAN);
            // The compressed size becomes the new body length, 12 more when encrypting and 12
            // fewer when decrypting; the uncompressed size comes from the central entry.
            header.putShort(6, (short) flags).putInt(14, crc).putInt(18, body.length).putInt(22, in.getInt(cd + 24));
            int size = 46 + (in.getShort(cd + 28) & 0xffff) + (in.getShort(cd + 30) & 0xffff) + (in.getShort(cd + 32) & 0xffff);
            ByteBuffer entry = ByteBuffer.wrap(Arrays.copyOfRange(zip, cd, cd + size)).order(ByteOrder.LITTLE_ENDIAN);
            // This is the local header's offset in the new output, since each earlier entry
            // changed length by 12.
            entry.putShort(8, (short) flags).putInt(20, body.length).putInt(42, local.size());
            local.write(header.array());
            local.write(body);
            central.write(entry.array());
            cd += size;
        }
        ByteBuffer end = ByteBuffer.wrap(Arrays.copyOfRange(zip, eocd, zip.length)).order(ByteOrder.LITTLE_ENDIAN);
        // The entry count and any comment stay as copied; only the central directory size and
        // offset change.
        end.putInt(12, central.size()).putInt(16, local.size());
        central.write(end.array());
        local.write(central.toByteArray());
        return local.toByteArray();
    }

    /**
     * Cifra o dado, antes dele o cabecalho de 12 bytes: 11 aleatorios e o byte de conferencia.
     */
    private static byte[] encrypt(byte[] body, String pwd, int check) {
        int[] keys = initKeys(pwd);
        byte[] header = new byte[12];
        // With a 5-byte body the result is 17 bytes.
        new SecureRandom().nextBytes(header);
        header[11] = (byte) check;
        byte[] value = new byte[12 + body.length];
        for (int i = 0; i < value.length; i++) {
            int p = (i < 12 ? header[i] : body[i - 12]) & 0xff;
            value[i] = (byte) (p ^ streamByte(keys));
            // Keys advance on the plaintext byte, so decrypt must feed the same bytes back in the
            // same order.
            updateKeys(keys, p);
        }
        return value;
    }

    /**
     * Decifra o dado e retira o cabecalho de 12 bytes, cujo ultimo byte confere a senha.
     */
    private static byte[] decrypt(byte[] body, String pwd, int check) throws ZipException {
        int[] keys = initKeys(pwd);
        byte[] value = new byte[body.length];
        for (int i = 0; i < body.length; i++) {
            int p = (body[i] ^ streamByte(keys)) & 0xff;
            value[i] = (byte) p;
            updateKeys(keys, p);
        }
        // The length test comes first, so a body under 12 bytes never reads value[11].
        if (body.length < 12 || (value[11] & 0xff) != check) {
            throw new ZipException("wrong password");
        }
        return Arrays.copyOfRange(value, 12, value.length);
    }

    private static int[] initKeys(String pwd) {
        int[] keys = {0x12345678, 0x23456789, 0x34567890};
        // getBytes uses the platform default charset, so a non-ASCII password gives keys that
        // depend on that charset.
        for (byte b : pwd.getBytes()) {
            updateKeys(keys, b & 0xff);
        }
        return keys;
    }

    private static int streamByte(int[] keys) {
        int t = (keys[2] | 2) & 0xffff;
        return ((t * (t ^ 1)) >>> 8) & 0xff;
    }

    private static void updateKeys(int[] keys, int b) {
        keys[0] = crc(keys[0], b);
        // int arithmetic wraps, giving the 32-bit modular product the key update relies on.
        keys[1] = (keys[1] + (keys[0] & 0xff)) * 134775813 + 1;
        keys[2] = crc(keys[2], keys[1] >>> 24);
    }

    private static int crc(int crc, int b) {
        return CRC_TABLE[(crc ^ b) & 0xff] ^ (crc >>> 8);
    }

}
