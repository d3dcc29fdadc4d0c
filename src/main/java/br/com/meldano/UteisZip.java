/*
 * Writes and reads ZIP archives and drives an external RAR command line. The public zipFile
 * overloads that take File arguments all end in one private recursive method, which shares a
 * single ZipOutputStream across a folder tree. That stream is optionally layered over
 * ZipEncryptOutputStream when a password is given. The byte-array overloads write through
 * commons-compress instead. The unZipFile overloads end in one method that reads entries either
 * through ZipFile or through ZipDecryptInputStream, then passes each entry to a per-entry
 * extractor guarded by isInsideFolder. zipTorar chains unrar and rar, which build command strings
 * run by UteisMetodos.runCMD. Most failures are printed and turned into a false return.
 */
package br.com.meldano;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Random;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

public class UteisZip {

    /**
     * Executable used by rar and unrar, read from the system property "winrar" and falling back to
     * the fixed path when the property is unset.
     */
    private static final String winrar = System.getProperty("winrar", "C:\\Program Files\\WinRAR\\winrar.exe");

    public static boolean zipFile(File file, File fileZip) {
        return zipFile(file, fileZip, "");
    }

    /**
     * An empty password is passed on as-is, and the private method treats empty like null, so no
     * encryption layer is added.
     */
    public static boolean zipFile(File file, File fileZip, String pwd) {
        return zipFile(file, fileZip, pwd, null, false);
    }

    public static boolean zipFile(File file, File fileZip, ProgressTread progress) {
        return zipFile(file, fileZip, null, progress, false);
    }

    public static boolean zipFile(File file, File fileZip, String pwd, ProgressTread progress, boolean secret) {
        return zipFile(fileZip, pwd, progress, secret, 0, file);
    }

    public static boolean zipFile(File fileZip, File... file) {
        return zipFile(fileZip, null, null, file);
    }

    public static boolean zipFile(File fileZip, String pwd, ProgressTread progress, File... file) {
        return zipFile(fileZip, pwd, progress, false, 0, file);
    }

    /**
     * Opens the target file and hands its stream to the private worker with no base folder and no
     * existing ZipOutputStream, which makes that call the top level that creates and closes the
     * archive stream. A target that cannot be opened returns false without throwing.
     */
    public static boolean zipFile(File fileZip, String pwd, ProgressTread progress, boolean secret, int compress, File... file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileZip);
            return zipFile(out, pwd, progress, secret, null, null, compress, file);
        } catch (FileNotFoundException e) {
            return false;
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Zip arquivos a partir de suas bytes
     *
     * @param filesName caminhos de seus arquivos originais
     * @param fileZip
     * @param files de arquivos
     * @return sucesso da operação
     */
    public static boolean zipFile(String filesName, OutputStream fileZip, byte... files) {
        // Wraps the single name and byte array so the array form below does the work, at compress
        // level 0, which maps to NO_COMPRESSION.
        return zipFile(new String[]{filesName}, fileZip, 0, files);
    }

    public static boolean zipFile(String[] filesName, OutputStream fileZip, int compress, byte[]... files) {
        try {
            ZipArchiveOutputStream out = new ZipArchiveOutputStream(fileZip);
            // Compress codes map as 1 to BEST_SPEED, 2 to DEFAULT_COMPRESSION and 3 to
            // BEST_COMPRESSION; any other value, including the 0 used by the shorter overloads,
            // stores with NO_COMPRESSION.
            out.setLevel(compress == 1 ? Deflater.BEST_SPEED
                    : compress == 2 ? Deflater.DEFAULT_COMPRESSION
                            : compress == 3 ? Deflater.BEST_COMPRESSION
                                    : Deflater.NO_COMPRESSION);
            // The name index advances only for non-null arrays, so names pair with the non-null
            // arrays in order: arrays {a, null, b} with names {x, y} give entries x holding a and
            // y holding b.
            int i = 0;
            for (byte[] bs : files) {
                if (bs == null) {
                    continue;
                }
                ZipArchiveEntry entry = new ZipArchiveEntry(filesName[i++]);
                out.putArchiveEntry(entry);
                out.write(bs);
                out.flush();
            }
            out.closeArchiveEntry();
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                // The caller's stream is closed in every outcome, including failure, so it cannot
                // be reused after this call.
                fileZip.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     *
     * Metodo usado para zipar as pastas de acordo com a opcao de senha
     *
     * @param fileZip saida de dados do zip
     * @param pwd senha do zip
     * @param progress imagem do status
     * @param secret se false coloca nome do arquivo no zip, true o hash
     * @param baseFolderZIP
     * @param out
     * @param compress
     * @param files
     * @return true se tudo fooooi
     */
    private static boolean zipFile(OutputStream fileZip, String pwd, ProgressTread progress, boolean secret,
            String baseFolderZIP, ZipOutputStream out, int compress, File... files) {
        // Only the top-level call creates the ZipOutputStream and sets close; recursive calls for
        // subfolders receive that same out and leave it open, so the archive is finished once,
        // after the whole tree is written.
        boolean close = false;
        try {
            if (out == null) {
                close = true;
                // With a password, ZipOutputStream writes into ZipEncryptOutputStream, so the
                // encryption wrapper receives the finished ZIP bytes rather than the raw file
                // contents.
                if (pwd != null && !pwd.isEmpty()) {
                    OutputStream outFile = new ZipEncryptOutputStream(fileZip, pwd);
                    out = new ZipOutputStream(outFile);
                } else {
                    out = new ZipOutputStream(fileZip);
                }
                out.setLevel(compress == 1 ? Deflater.BEST_SPEED
                        : compress == 2 ? Deflater.DEFAULT_COMPRESSION
                                : compress == 3 ? Deflater.BEST_COMPRESSION
                                        : Deflater.NO_COMPRESSION);
            }
            if (progress != null) {
                // The progress total is the sum of File.length over the top-level arguments only;
                // recursive calls pass a null progress, so files inside folders add no increments.
                long sz = 0;
                for (File f : files) {
                    sz += f.length();
                }
                progress.init(sz);
            }

            for (File f : files) {
                if (f == null || !f.exists()) {
                    continue;
                }
                if (f.isDirectory()) {
                    // The first folder met fixes the base as its parent, so entry names keep the
                    // folder's own name; for /data/docs the base becomes /data and stays the same
                    // for every level below.
                    if (baseFolderZIP == null) {
                        baseFolderZIP = f.getParentFile().getPath();
                    }
                    zipFile(fileZip, pwd, null, secret, baseFolderZIP, out, compress, f.listFiles());
                } else {
                    // The entry name comes from UteisFile.getRelativePath against the current
                    // base, which is still null for a plain file given at the top level.
                    String name = UteisFile.getRelativePath(baseFolderZIP, f);
                    if (secret) {
                        // In secret mode the entry name becomes the decimal String.hashCode of the
                        // relative name, for example "a" becomes "97", so the original path is not
                        // stored in the archive.
                        name = name.hashCode() + "";
                    }
                    ZipEntry ze = new ZipEntry(name);
                    out.putNextEntry(ze);
                    byte[] buf = new byte[1024];
                    FileInputStream in = new FileInputStream(f);
                    int len;
                    // Copies in 1024-byte chunks and reports each chunk to progress, provided
                    // progress was initialised with a non-zero length.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                        if (progress != null && progress.getLength() != 0) {
                            progress.calcPercent(len);
                        }
                    }
                    out.flush();
                    out.closeEntry();
                    in.close();
                }
            }
            return true;
        } catch (Exception e) {
            System.out.println("ERRO AO COMPACTAR");
            System.out.println(e.getLocalizedMessage());
            return false;
        } finally {
            try {
                if (close) {
                    // Closing the ZipOutputStream also closes the encryption wrapper and the
                    // caller's stream beneath it.
                    out.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public static boolean unZipJar(File jarFile, String destUnZip) {
        InputStream is = null;
        FileOutputStream fos = null;
        JarFile jar = null;
        if (!jarFile.exists()) {
            return false;
        }
        try {
            jar = new JarFile(jarFile);
            Enumeration<JarEntry> enums = jar.entries();

            while (enums.hasMoreElements()) {
                JarEntry entry = enums.nextElement();
                // Builds the target path by plain concatenation of the destination and the entry
                // name, so the containment check below sees any ".." segments in the name.
                String fileName = destUnZip + File.separator + entry.getName();
                File f = new File(fileName);
                // Entries whose canonical path falls outside destUnZip are skipped silently rather
                // than failing the whole extraction.
                if (!isInsideFolder(destUnZip, f)) {
                    continue;
                }
                // JAR directory entries have names ending in "/", and they only create folders.
                if (fileName.endsWith("/")) {
                    f.mkdirs();
                    continue;
                }
                if (!f.exists()) {
                    f.createNewFile();
                }
                is = jar.getInputStream(entry);
                fos = new FileOutputStream(f);
                byte[] buffer = new byte[1024];
                int size;
                while ((size = is.read(buffer, 0, buffer.length)) != -1) {
                    fos.write(buffer, 0, size);
                }
                // Each entry's streams are closed inside the loop; the finally block only handles
                // the streams left open when an exception stops the loop part-way.
                fos.close();
                is.close();
            }
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
                if (jar != null) {
                    jar.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public static boolean unZipFile(File file, String destUnZip) throws Exception {
        return unZipFile(file, destUnZip, null);
    }

    public static boolean unZipFile(File file, String destUnZip, String pwd) throws Exception {
        return unZipFile(file, destUnZip, pwd, null);
    }

    /**
     * Unzip de um arquivo File
     *
     * @param file .zip
     * @param destUnZip
     * @param pwd - senha do zip opcional
     * @param progress - imagem de progresso opcional
     * @return se sucesso
     * @throws java.lang.Exception
     */
    public static boolean unZipFile(File file, String destUnZip, String pwd, ProgressTread progress) throws Exception {
        if (!file.exists()) {
            throw new Exception("zip not exist " + file);
        }
        // The destination folder is created up front, so later containment checks compare against
        // an existing directory.
        File fdestUnZip = new File(destUnZip);

        if (!fdestUnZip.exists()) {
            fdestUnZip.mkdirs();
        }
        Enumeration zipEnumEntry = null;
        ZipFile zipFile = null;
        ZipInputStream inputZipDecry = null;
        InputStream inputZipFile = null;
        if (progress != null) {
            // Progress is sized by the archive's length on disk, while the increments counted
            // during extraction are decompressed bytes.
            progress.init(file.length());
        }
        try {
            // Without a password, ZipFile gives random access and a separate stream per entry.
            // With a password, the file is decrypted as a stream and ZipInputStream reads its
            // entries in sequence.
            if (pwd == null) {
                zipFile = new ZipFile(file);
                zipEnumEntry = zipFile.entries();
            } else {
                inputZipDecry = new ZipInputStream(new ZipDecryptInputStream(new FileInputStream(file), pwd));
            }
            ZipEntry zipEntry = null;
            // Exactly one of inputZipDecry and zipEnumEntry is non-null, so each pass runs only
            // one branch. getNextEntry returning null or the enumeration running out ends the
            // loop.
            while (true) {
                if (inputZipDecry != null) {
                    zipEntry = inputZipDecry.getNextEntry();
                    if (zipEntry != null) {
                        // In the streaming mode the ZipInputStream itself is the entry's data
                        // source, positioned at that entry by getNextEntry.
                        inputZipFile = inputZipDecry;
                    } else {
                        break;
                    }
                }
                if (zipEnumEntry != null) {
                    if (zipEnumEntry.hasMoreElements()) {
                        zipEntry = (ZipEntry) zipEnumEntry.nextElement();
                        inputZipFile = zipFile.getInputStream(zipEntry);
                    } else {
                        break;
                    }
                }
                unZipFile(destUnZip, inputZipFile, zipEntry, progress);
            }
            return true;
        } catch (Exception e) {
            System.out.println(e.getLocalizedMessage());
            return false;
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
                inputZipFile.close();
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Extrai uma entrada do zip para a pasta de destino
     *
     * @param destUnZip
     * @param input
     * @param zipEntry
     * @param progress
     */
    private static void unZipFile(String destUnZip, InputStream input, ZipEntry zipEntry, ProgressTread progress) throws IOException {
        if (zipEntry == null) {
            return;
        }
        // Entry names always use "/", so they are converted to the platform separator before being
        // joined to the destination.
        String funZip = destUnZip + File.separator + (zipEntry.getName().replace("/", File.separator));
        File fileUnZip = new File(funZip);
        if (!isInsideFolder(destUnZip, fileUnZip)) {
            return;
        }
        if (zipEntry.isDirectory()) {
            fileUnZip.mkdirs();
            return;
        } else if (!zipEntry.isDirectory()) {
            if (!fileUnZip.exists()) {
                // Parent folders are created here because an entry for a file can come before, or
                // without, an entry for its folder.
                fileUnZip.getParentFile().mkdirs();
                fileUnZip.createNewFile();
            }
        }
        byte[] buffer = new byte[1024];//buffer de bits extraídos do arquivo zipado
        FileOutputStream fos = new FileOutputStream(funZip);
        int size;
        // Reads until the entry's stream reports no more bytes; with a shared ZipInputStream that
        // end is the end of the current entry, not of the archive.
        while ((size = input.read(buffer)) > 0) {
            fos.write(buffer, 0, size);
            if (progress != null && progress.getLength() != 0) {
                progress.calcPercent(size);
            }
        }
        fos.flush();
        fos.close();
    }

    private static boolean isInsideFolder(String baseFolder, File target) throws IOException {
        // Canonical paths resolve ".." and symbolic links, so a target of /out/../etc/p becomes
        // /etc/p and is rejected against base /out.
        String base = new File(baseFolder + File.separator).getCanonicalPath();
        String path = target.getCanonicalPath();
        // The trailing separator stops sibling folders from passing as inside: with base /out, the
        // path /out2/x does not start with "/out/".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Each .zip file is extracted by unrar into a folder named after it and then repacked by rar
     * into a new archive with a random name. The first failing repack returns false, and true
     * requires at least one .zip processed.
     */
    public static boolean zipTorar(File[] list) {
        if(list==null){
            return false;
        }
        boolean ok = false;
        for(File f:list){
            if(!f.isDirectory() && f.getName().endsWith(".zip")){
                unrar(f);
                String dest = f.getPath();
                // replaceAll removes every ".zip" and ".rar" anywhere in the path, so "/a/b.zip"
                // becomes the folder "/a/b", the same folder unrar extracted into.
                dest = dest.replaceAll("\\.zip", "").replaceAll("\\.rar", "");
                if (!rar(null, new File(dest))) {
                    return false;
                }
                ok = true;
            }
        }
        return ok;
    }

    public static boolean rar(String rar, File... list) {
        return rar(null, rar, 0, list);
    }

    public static boolean rar(String pw, String rar, int compress, File... list) {
        if (list == null || list.length == 0) {
            System.out.println("List empty");
            return false;
        } else {
            // The compress number is passed straight into the level switch, so compress 3 gives
            // "-m3".
            String nivel = "-m" + compress;
            if (rar == null) {
                // Without an archive name, a random int, possibly negative, names it beside the
                // first file, for example "C:\data\-123.rar".
                rar = list[0].getParent() + File.separator + new Random().nextInt() + ".rar";
            }

            String lineCMD = "";
            for (File file : list) {
                lineCMD += " \"" + file.getPath() + "\"";
            }
            // Prints each whitespace-separated token of the quoted file list on its own line.
            System.out.println(String.join("\n", lineCMD.split("\\s")));
            try {
                // A password is appended directly after "-h" as "p" plus the password; with pw "k"
                // the switch reads "-hpk". Without one, the switch is "-h" alone.
                lineCMD = "\"" + winrar + "\" a " + nivel + " -ep -h" + (pw != null ? "p" + pw : "") + " \"" + rar + "\" " + lineCMD;
                // Success means only that UteisMetodos.runCMD returned without throwing.
                UteisMetodos.runCMD(lineCMD);
                System.out.println("RAR COMPRESS " + rar);
                return true;
            } catch (Exception e) {
                System.out.println("ERRO COMPRESS " + rar);
                System.out.println(e);
                return false;
            }
        }
    }

    public static void unrar(File... list) {
        if (list == null) {
            return;
        }
        for (File f : list) {
            if (f.isDirectory()) {
                continue;
            }
            String dest = f.getPath();
            dest = dest.replaceAll("\\.zip", "").replaceAll("\\.rar", "");
            // An archive is extracted only when its target folder does not exist yet. The folder
            // is created before the command runs, so a second call skips that archive.
            if (!new File(dest).exists()) {
                new File(dest).mkdirs();
                // Asks for the password through a Swing dialog, once for each archive extracted.
                String pw = JOptionPane.showInputDialog("pw");
                try {
                    String lineCMD = "\"" + winrar + "\" x -p" + pw + " " + f.getPath() + " " + dest;
                    UteisMetodos.runCMD(lineCMD);
                } catch (Exception e) {
                    System.out.println("ERRO UNZIP " + f);
                    continue;
                }
                System.out.println("UNZIP " + f);
            }
        }
    }

    public static void rename(String sufix, File... list) {
        if (sufix == null) {
            sufix = "";
        }
        for (File f : list) {
            if (f.isDirectory()) {
                continue;
            }
            String name = f.getName();
            // The suffix is appended to the full name, including its extension, so "a.txt" with
            // ".bak" becomes "a.txt.bak". A null suffix becomes "", which leaves names unchanged.
            name += sufix;
            f.renameTo(new File(f.getParentFile(), name));
        }
    }

}
