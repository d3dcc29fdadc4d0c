/*
 * Exercises UteisZip end to end against real files, each test starting from a fresh directory that
 * setUp fills with a.txt and a folder "in" holding only sub/b.txt. Tests zip and unzip through
 * UteisZip, then check entry names with names(), contents with UteisFile.readByte and progress
 * through ProgressTread. openFiles reads /proc/self/fd, so descriptor checks need a Linux-style
 * procfs. run launches the external unzip and zip commands to check that password archives
 * interoperate with Info-ZIP, and the rar test calls Dialogo.responder before unrar and zipTorar.
 */
package br.com.meldano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class UteisZipTest {

    private File dir;
    private File a;
    private File folder;

    @BeforeEach
    void setUp() throws Exception {
        // Created inside the working directory, not the system temp folder, and run later uses it
        // as the working directory so relative archive names resolve inside it.
        dir = Files.createTempDirectory(new File(".").toPath(), "zip").toFile();
        // "alpha " repeated 2000 times gives 12000 bytes of very repetitive text, so deflate
        // levels give clearly different sizes and unzip progress has bytes to count.
        a = write(new File(dir, "a.txt"), "alpha ".repeat(2000));
        folder = new File(dir, "in");
        // Nothing is written at "in" itself; write's mkdirs creates in/sub, so the folder holds
        // exactly one file.
        write(new File(folder, "sub/b.txt"), "beta");
    }

    private static File write(File f, String text) throws Exception {
        // mkdirs creates every missing parent, which lets callers write nested paths in one call.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    private static List<String> names(File zip) throws Exception {
        try (ZipFile z = new ZipFile(zip)) {
            // Entries come back in central directory order, so comparing with List.of also checks
            // the order they were written.
            return Collections.list(z.entries()).stream().map(e -> e.getName()).collect(Collectors.toList());
        }
    }

    // how many descriptors this JVM holds open on the file or below the folder
    private static long openFiles(File f) throws Exception {
        // Canonical paths let the resolved /proc/self/fd links be compared by prefix, counting the
        // file itself or anything beneath a folder.
        String path = f.getCanonicalPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return fd.toFile().getCanonicalPath().startsWith(path);
                } catch (IOException e) {
                    return false;
                }
            }).count();
        }
    }

    private static void run(File workDir, String... cmd) throws Exception {
        // inheritIO sends the tool's output to the test log, and a nonzero exit fails with the
        // command line as message.
        Process p = new ProcessBuilder(cmd).directory(workDir).inheritIO().start();
        assertEquals(0, p.waitFor(), String.join(" ", cmd));
    }

    @Test
    void zipsOneFileAndUnzipsItWithProgress() throws Exception {
        File zip = new File(dir, "a.zip");
        ProgressTread progress = new ProgressTread();
        assertTrue(UteisZip.zipFile(a, zip, progress));
        assertEquals(100, progress.getPercent());
        assertEquals(List.of("a.txt"), names(zip));

        ProgressTread unzipProgress = new ProgressTread();
        assertTrue(UteisZip.unZipFile(zip, dir + "/out", null, unzipProgress));
        assertEquals(UteisFile.readByte(a), UteisFile.readByte(new File(dir, "out/a.txt")));
        // The unzip progress length is the archive's size on disk, so the percent is measured
        // against compressed bytes.
        assertEquals(zip.length(), unzipProgress.getLength());
        assertTrue(unzipProgress.getPercent() > 0);
        assertEquals(0, openFiles(zip));
        // a second extraction overwrites the file
        assertTrue(UteisZip.unZipFile(zip, dir + "/out", null, null));
        assertEquals(a.length(), new File(dir, "out/a.txt").length());
    }

    @Test
    void zipsAFolderKeepingItsNameAndSeveralFiles() throws Exception {
        File zip = new File(dir, "in.zip");
        assertTrue(UteisZip.zipFile(folder, zip));
        // Zipping a folder prefixes entries with its own name and lists no separate directory
        // entries.
        assertEquals(List.of("in/sub/b.txt"), names(zip));
        assertTrue(UteisZip.unZipFile(zip, dir + "/out"));
        assertEquals("beta", UteisFile.readByte(new File(dir, "out/in/sub/b.txt")));

        File several = new File(dir, "several.zip");
        // Several files are stored flat by file name, so sub/ is dropped from b.txt.
        assertTrue(UteisZip.zipFile(several, a, new File(folder, "sub/b.txt")));
        assertEquals(List.of("a.txt", "b.txt"), names(several));
    }

    @Test
    void secretNamesAndCompressionLevels() throws Exception {
        File secret = new File(dir, "secret.zip");
        // With the boolean set to true, the entry name is the decimal String.hashCode of "a.txt"
        // instead of the name.
        assertTrue(UteisZip.zipFile(secret, null, null, true, 0, a));
        assertEquals(List.of("a.txt".hashCode() + ""), names(secret));

        long[] sizes = new long[4];
        for (int level = 0; level < 4; level++) {
            File zip = new File(dir, "level" + level + ".zip");
            assertTrue(UteisZip.zipFile(zip, null, null, false, level, a));
            ProgressTread progress = new ProgressTread();
            assertTrue(UteisZip.unZipFile(zip, dir + "/level" + level, null, progress));
            // a deflated zip extracts more bytes than it holds, yet the percent stops at 100
            assertTrue(progress.getPercent() <= 100);
            assertEquals(UteisFile.readByte(a), UteisFile.readByte(new File(dir, "level" + level + "/a.txt")));
            sizes[level] = zip.length();
        }
        // Only the extremes are compared: level 3 must give a smaller archive than level 0.
        assertTrue(sizes[3] < sizes[0]);
    }

    @Test
    void passwordArchivesWorkBothWaysWithInfoZip() throws Exception {
        File zip = new File(dir, "pw.zip");
        assertTrue(UteisZip.zipFile(folder, zip, "s3nha"));
        run(dir, "unzip", "-q", "-P", "s3nha", zip.getName(), "-d", "infozip");
        assertEquals("beta", UteisFile.readByte(new File(dir, "infozip/in/sub/b.txt")));
        assertTrue(UteisZip.unZipFile(zip, dir + "/java", "s3nha"));
        assertEquals("beta", UteisFile.readByte(new File(dir, "java/in/sub/b.txt")));
        // A wrong password makes unZipFile return false instead of throwing.
        assertFalse(UteisZip.unZipFile(zip, dir + "/wrong", "errada"));

        // -r adds the in folder recursively, so the Java side must read nested Info-ZIP password
        // entries.
        run(dir, "zip", "-q", "-r", "-P", "s3nha", "made.zip", "a.txt", "in");
        assertTrue(UteisZip.unZipFile(new File(dir, "made.zip"), dir + "/made", "s3nha"));
        assertEquals(UteisFile.readByte(a), UteisFile.readByte(new File(dir, "made/a.txt")));
        assertEquals("beta", UteisFile.readByte(new File(dir, "made/in/sub/b.txt")));
    }

    @Test
    void zipsByteArraysAndUnzipsAJar() throws Exception {
        File zip = new File(dir, "bytes.zip");
        assertTrue(UteisZip.zipFile(new String[]{"x.txt", "y.txt"}, new FileOutputStream(zip), 2, "x".getBytes(), "y".getBytes()));
        assertEquals(List.of("x.txt", "y.txt"), names(zip));

        File dest = new File(dir, "jar");
        dest.mkdirs();
        assertTrue(UteisZip.unZipJar(zip, dest.getPath()));
        assertEquals("y", UteisFile.readByte(new File(dest, "y.txt")));
        // the jar and every extracted file are closed
        assertEquals(0, openFiles(zip) + openFiles(dest));
        // A missing jar returns false, unlike unZipFile, which throws for a missing archive.
        assertFalse(UteisZip.unZipJar(new File(dir, "none.jar"), dest.getPath()));
    }

    @Test
    void missingZipThrows() {
        Exception e = assertThrows(Exception.class, () -> UteisZip.unZipFile(new File(dir, "none.zip"), dir.getPath()));
        assertTrue(e.getMessage().startsWith("zip not exist"));
    }

    @Test
    void rarUnrarAndZipTorarThroughWinrar() throws Exception {
        File rar = new File(dir, "pack.rar");
        assertTrue(UteisZip.rar("pw", rar.getPath(), 5, a, folder));
        // Calling rar with no files returns false.
        assertFalse(UteisZip.rar(null, rar.getPath(), 0));

        // The answer is set before unrar, which extracts into a folder named after the archive and
        // places b.txt at its top level.
        Dialogo.responder("pw");
        UteisZip.unrar(rar);
        assertEquals(UteisFile.readByte(a), UteisFile.readByte(new File(dir, "pack/a.txt")));
        assertEquals("beta", UteisFile.readByte(new File(dir, "pack/b.txt")));

        File zip = new File(dir, "to.zip");
        assertTrue(UteisZip.zipFile(a, zip));
        Dialogo.responder("");
        assertTrue(UteisZip.zipTorar(new File[]{zip}));
        assertEquals(UteisFile.readByte(a), UteisFile.readByte(new File(dir, "to/a.txt")));
        // The new rar's name is not fixed, so it is found by excluding pack.rar, and exactly one
        // must exist.
        File[] rars = dir.listFiles((d, n) -> n.endsWith(".rar") && !n.equals("pack.rar"));
        assertEquals(1, rars.length);
        assertEquals(List.of("a.txt"), names(rars[0]));
    }

    @Test
    void renameAddsTheSuffixToFilesOnly() {
        // Only a.txt gets the suffix; the folder keeps its name.
        UteisZip.rename(".bak", a, folder);
        assertTrue(new File(dir, "a.txt.bak").exists());
        assertTrue(folder.exists());
    }

}
