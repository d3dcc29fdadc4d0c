/*
 * Checks UteisPDF, and the PDF rendering of UteisImage, on documents made in the test. It covers
 * creating, merging, text extraction, conversion from Word and images, highlighting, password and
 * certificate encryption, and signing and verifying. Before any test runs, keys uses the JDK
 * keytool to make a PKCS12 keystore with an RSA key under alias multware and exports its
 * certificate, both under the password PWD. Results are read back with iText's PdfReader for page
 * counts and decryption, and with PDFBox for annotations and for rendering pages to pixels.
 */
package br.com.meldano;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.itextpdf.text.pdf.PdfReader;

class UteisPDFTest {

    /**
     * One password serves the keystore, the key and the keytool export, so every method that opens
     * the keystore uses this value.
     */
    private static final String PWD = "segredo";
    private static File keystore;
    private static File cert;

    @BeforeAll
    static void keys() throws Exception {
        // A new temp directory under the working directory holds the keystore, so keytool never
        // meets an alias that already exists.
        File dir = Files.createTempDirectory(new File(".").toPath(), "pdf").toFile();
        keystore = new File(dir, "keystore.p12");
        cert = new File(dir, "cert.cer");
        keytool(keystore, "multware");
        run("keytool", "-exportcert", "-alias", "multware", "-keystore", keystore.getPath(), "-storepass", PWD, "-file", cert.getPath());
    }

    static void keytool(File keystore, String alias) throws Exception {
        // Makes an RSA key in a PKCS12 store, valid for 30 days; keytool must be on the PATH.
        run("keytool", "-genkeypair", "-alias", alias, "-keyalg", "RSA", "-keystore", keystore.getPath(),
                "-storetype", "PKCS12", "-storepass", PWD, "-keypass", PWD, "-dname", "CN=meldano", "-validity", "30");
    }

    private static void run(String... cmd) throws Exception {
        // inheritIO shows keytool's output, and a non-zero exit fails the setup at once.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    private static String text(byte[] pdf) {
        return UteisPDF.getText(new ByteArrayInputStream(pdf));
    }

    private static int pages(byte[] pdf) throws Exception {
        return new PdfReader(pdf).getNumberOfPages();
    }

    private static InputStream in(byte[] bty) {
        return new ByteArrayInputStream(bty);
    }

    private static byte[] docx(String text) throws Exception {
        // One bold red run is followed by a plain paragraph, so conversions can be checked for
        // both text and colour.
        XWPFDocument doc = new XWPFDocument();
        XWPFRun run = doc.createParagraph().createRun();
        run.setText(text);
        run.setBold(true);
        run.setColor("FF0000");
        doc.createParagraph().createRun().setText("Segunda linha");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.write(out);
        return out.toByteArray();
    }

    @Test
    void createsAddsTextAndImage() throws Exception {
        assertEquals(1, pages(UteisPDF.create()));
        // A null base makes addText start a new document.
        byte[] pdf = UteisPDF.addText("Primeiro texto", null);
        assertEquals("Primeiro texto", text(pdf));
        byte[] img = UteisPDF.addImage(UteisImageTest.image("png", 30, 30, Color.RED), pdf);
        // The image comes back out of the PDF at its 30x30 size; a missing file or non-image bytes
        // give null.
        assertArrayEquals(new float[]{30, 30}, UteisImage.getImageSize(UteisPDF.getImage(in(img))));
        assertNull(UteisPDF.getImage(new File("none.pdf")));
        assertNull(UteisPDF.addImage("x".getBytes(), pdf));
        assertNull(UteisPDF.getText((File) null));
    }

    @Test
    void mergesDocuments() throws Exception {
        // With 0, every page of every input is kept and a null input is skipped: 2 + 1 = 3 pages.
        byte[] a = UteisPDF.getPDF(0, UteisPDF.addText("Um", null), UteisPDF.addText("Dois", null));
        assertEquals(2, pages(a));
        assertEquals(3, pages(UteisPDF.getPDF(0, a, null, UteisPDF.addText("Tres", null))));
        // With 1, only the first page of each input is taken, so two copies of a give "Um" twice.
        byte[] first = UteisPDF.getPDF(1, a, a);
        assertEquals(2, pages(first));
        assertEquals("UmUm", text(first).replaceAll("\\s", ""));
        assertNull(UteisPDF.getPDF(0, (byte[][]) null));
    }

    @Test
    void convertsToHtmlAndImages() throws Exception {
        byte[] pdf = UteisPDF.addText("Texto em html", null);
        assertTrue(new String(UteisPDF.pdfToHtml(pdf)).contains("Texto em html"));

        // One PNG per page; the page image is 2339 pixels tall, the same height used in the
        // UteisImage scale test.
        byte[][] png = UteisImage.pdfToImage(in(pdf));
        assertEquals(1, png.length);
        assertEquals(2339, (int) UteisImage.getImageHeight(png[0]));
        File f = new File("page.pdf");
        Files.write(f.toPath(), pdf);
        assertEquals(1, UteisImage.pdfToImage(f).length);
        assertNull(UteisImage.pdfToImage(new File("none.pdf")));
    }

    @Test
    void findHighlightsEveryMatch() throws Exception {
        byte[] pdf = UteisPDF.addText("casa azul e CASA verde", null);
        // Matching ignores case: "casa" and "CASA" give two highlight annotations, each wider than
        // ten points.
        byte[] found = UteisPDF.find(pdf, "casa");
        List<PDAnnotationTextMarkup> marks = highlights(found);
        assertEquals(2, marks.size());
        for (PDAnnotationTextMarkup m : marks) {
            assertEquals(PDAnnotationTextMarkup.SUB_TYPE_HIGHLIGHT, m.getSubtype());
            assertTrue(m.getRectangle().getWidth() > 10);
        }

        // Words can come from another PDF's text, split at the comma; a PDF with no text gives
        // null.
        byte[] fromWords = UteisPDF.find(pdf, UteisPDF.addText("verde,azul", null));
        assertEquals(2, highlights(fromWords).size());
        assertNull(UteisPDF.find(pdf, UteisPDF.create()));

        // Passing the annotations paints them into the page content and leaves the text unchanged.
        byte[] painted = UteisPDF.find(pdf, marks);
        assertEquals(text(pdf), text(painted));
        // yellow under each highlight and nowhere else
        BufferedImage page = render(painted).get(0);
        int yellow = 0;
        for (int x = 0; x < page.getWidth(); x++) {
            for (int y = 0; y < page.getHeight(); y++) {
                if (page.getRGB(x, y) == Color.YELLOW.getRGB()) {
                    yellow++;
                    // At 72 dpi a pixel is one point, but image rows count down from the top while
                    // PDF y counts up, so y is flipped; one point of slack covers edge rounding.
                    int px = x, py = page.getHeight() - y;
                    assertTrue(marks.stream().anyMatch(m -> m.getRectangle().getLowerLeftX() - 1 <= px && px <= m.getRectangle().getUpperRightX() + 1
                            && m.getRectangle().getLowerLeftY() - 1 <= py && py <= m.getRectangle().getUpperRightY() + 1), px + "," + py);
                }
            }
        }
        assertTrue(yellow > 100, "yellow pixels: " + yellow);
    }

    private static List<BufferedImage> render(byte[] pdf) throws Exception {
        PDDocument doc = PDDocument.load(in(pdf));
        List<BufferedImage> pages = new ArrayList<>();
        for (Object page : doc.getDocumentCatalog().getAllPages()) {
            // 72 dpi keeps pixel and point coordinates equal, which the highlight check relies on.
            pages.add(((PDPage) page).convertToImage(BufferedImage.TYPE_INT_RGB, 72));
        }
        doc.close();
        return pages;
    }

    // kept open and reachable: closing the document, or collecting it, empties its annotations
    private static final List<PDDocument> OPEN = new ArrayList<>();

    private static List<PDAnnotationTextMarkup> highlights(byte[] pdf) throws Exception {
        PDDocument doc = PDDocument.load(in(pdf));
        OPEN.add(doc);
        List<PDAnnotation> list = ((PDPage) doc.getDocumentCatalog().getAllPages().get(0)).getAnnotations();
        return list.stream().map(a -> (PDAnnotationTextMarkup) a).collect(Collectors.toList());
    }

    @Test
    void convertsWordDocuments() throws Exception {
        byte[] docx = docx("Relatorio mensal");
        assertTrue(text(UteisPDF.docToPDF(docx)).contains("Relatorio mensal"));
        // Both converters keep the text; the page that docToPDF renders must show the red run.
        assertTrue(text(UteisPDF.docToPDF2(docx)).contains("Relatorio mensal"));
        // the red run is drawn opaque
        BufferedImage page = render(UteisPDF.docToPDF(docx)).get(0);
        assertTrue(IntStream.range(0, page.getWidth() * page.getHeight()).map(i -> page.getRGB(i % page.getWidth(), i / page.getWidth()))
                .anyMatch(rgb -> new Color(rgb).getRed() > 200 && new Color(rgb).getGreen() < 80));
        assertNull(UteisPDF.docToPDF("x".getBytes()));
        // Hex colour strings map to their integer value, and "auto" maps to 0.
        assertEquals(0xFF0000, UteisPDF.getColorCode("FF0000"));
        assertEquals(0, UteisPDF.getColorCode("auto"));
    }

    @Test
    void imagesBecomePages() throws Exception {
        byte[] small = UteisImageTest.image("png", 100, 50, Color.RED);
        byte[] large = UteisImageTest.image("jpg", 1200, 800, Color.GREEN);
        // Each image becomes one page in both converters.
        assertEquals(2, pages(UteisPDF.imageToPDF(small, large)));
        assertEquals(2, pages(UteisPDF.imageToPDF2(small, large)));

        // a landscape image lies whole on a landscape page: blue top-left quarter, green right edge
        BufferedImage page = render(UteisPDF.imageToPDF(large)).get(0);
        // A 1200x800 image gets a landscape page 842 points wide, with its blue quarter at the
        // left edge and its green at the right.
        assertEquals(842, page.getWidth());
        // the resize shifts a colour by a unit or two
        assertEquals(Color.BLUE.getRGB() & 0xF0F0F0, page.getRGB(1, page.getHeight() / 4) & 0xF0F0F0);
        assertEquals(Color.GREEN.getRGB() & 0xF0F0F0, page.getRGB(840, page.getHeight() * 3 / 4) & 0xF0F0F0);
        // a tall image is scaled down whole: its green bottom rows reach the page's foot
        page = render(UteisPDF.imageToPDF(UteisImageTest.image("png", 300, 900, Color.GREEN))).get(0);
        // For a 300x900 image, page row 840, right of centre, is green.
        assertEquals(Color.GREEN.getRGB() & 0xF0F0F0, page.getRGB(page.getWidth() / 2 + 50, 840) & 0xF0F0F0);

        // merged pages keep their turn: the landscape image stays upright on a landscape page
        List<BufferedImage> both = render(UteisPDF.imageToPDF2(UteisImageTest.image("png", 1200, 800, Color.GREEN), UteisImageTest.image("png", 80, 120, Color.RED)));
        // imageToPDF2 sizes each page to its image, 1200 wide for the first and 80 for the second,
        // with exact colours near the corners.
        assertEquals(1200, both.get(0).getWidth());
        assertEquals(Color.BLUE.getRGB(), both.get(0).getRGB(10, 10));
        assertEquals(Color.GREEN.getRGB(), both.get(0).getRGB(1190, 790));
        assertEquals(80, both.get(1).getWidth());
        File f = new File("image.png");
        Files.write(f.toPath(), small);
        assertEquals(1, pages(UteisPDF.imageToPDF(f)));
        assertEquals(1, pages(UteisPDF.imageToPDF2(f)));
    }

    @Test
    void passwordsAndEncryption() throws Exception {
        byte[] pdf = UteisPDF.addText("Confidencial", null);
        // password sets an open password: PdfReader fails without it, a wrong one gives null and
        // the right one returns readable text.
        byte[] locked = UteisPDF.password(pdf, "abc");
        assertThrows(Exception.class, () -> new PdfReader(locked));
        assertNull(UteisPDF.removePassword(locked, "errada"));
        assertEquals("Confidencial", text(UteisPDF.removePassword(locked, "abc")));
        // A PDF with no password comes back as the same array, not a copy.
        assertTrue(pdf == UteisPDF.removePassword(pdf, "abc"));

        // The AES variant is opened by passing the password bytes to PdfReader.
        byte[] aes = UteisPDF.encryptPdf(in(pdf), "xyz");
        assertThrows(Exception.class, () -> new PdfReader(aes));
        assertEquals(1, new PdfReader(aes, "xyz".getBytes()).getNumberOfPages());

        // Registers the BC provider, which the PdfReader below names for decrypting with the
        // private key.
        UteisPDF.initProvider();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream(keystore), PWD.toCharArray());
        PrivateKey key = (PrivateKey) ks.getKey("multware", PWD.toCharArray());
        Certificate certificate = ks.getCertificate("multware");
        // One copy is encrypted for the exported certificate, the other for the certificate found
        // in the keystore under multware.
        byte[] byCert = UteisPDF.encryptPdf(in(pdf), new FileInputStream(cert));
        byte[] byAlias = UteisPDF.encryptPdf(in(pdf), new FileInputStream(keystore), "multware", PWD);
        for (byte[] enc : new byte[][]{byCert, byAlias}) {
            File f = new File("enc.pdf");
            Files.write(f.toPath(), enc);
            // Each result fails without credentials and opens from a file with the certificate,
            // the private key and BC.
            assertThrows(Exception.class, () -> new PdfReader(enc));
            assertEquals(1, new PdfReader(f.getPath(), certificate, key, "BC").getNumberOfPages());
        }

        // decryptPdf passes an unencrypted PDF through readable, and fails on one encrypted for a
        // certificate when given only that certificate.
        assertEquals("Confidencial", text(UteisPDF.decryptPdf(in(pdf), new FileInputStream(cert))));
        assertThrows(Exception.class, () -> UteisPDF.decryptPdf(in(byCert), new FileInputStream(cert)));
    }

    @Test
    void signsAndVerifies() throws Exception {
        byte[] pdf = UteisPDF.addText("Contrato", null);
        // sign and sign2 sign with the keystore's key; a null input gives null.
        byte[] signed = UteisPDF.sign(in(pdf), new FileInputStream(keystore), PWD);
        byte[] signed2 = UteisPDF.sign2(in(pdf), new FileInputStream(keystore), PWD);
        assertNull(UteisPDF.sign(null, new FileInputStream(keystore), PWD));

        // The trust store holds only the exported certificate of the signing key.
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("multware", UteisSecurity.getCertificate(new FileInputStream(cert)));
        for (byte[] s : new byte[][]{signed, signed2}) {
            // The report names the signature field, shows the revision as unmodified and the
            // certificates as verified.
            String report = new String(UteisPDF.verifSign(in(s), trusted));
            assertTrue(report.contains("Signature name: Signature_Acmesoft"), report);
            assertTrue(report.contains("Revision modified: false"), report);
            assertTrue(report.contains("Certificates verified against the KeyStore"), report);
        }
        // The same checks work from raw certificate bytes with an alias, or from the keystore
        // stream.
        String byCert = new String(UteisPDF.verifSign(in(signed), Files.readAllBytes(cert.toPath()), "multware"));
        assertTrue(byCert.contains("Certificates verified against the KeyStore"), byCert);
        String byStore = new String(UteisPDF.verifSign(in(signed), new FileInputStream(keystore)));
        assertTrue(byStore.contains("Revision modified: false"), byStore);
        // An unsigned PDF gives an empty report.
        assertEquals("", new String(UteisPDF.verifSign(in(pdf), trusted)));
    }

    @Test
    void listsProviders() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // System.out is swapped for a buffer and restored in finally, so later tests print
        // normally.
        System.setOut(new PrintStream(buffer));
        try {
            UteisPDF.initProvider();
            UteisPDF.listProvider();
        } finally {
            System.setOut(out);
        }
        // After initProvider the listing includes BC.
        assertTrue(buffer.toString().contains(" : BC "), buffer.toString().substring(0, 200));
    }

    @Test
    void mainExportsTheCertificateOfMultware() throws Exception {
        File keystoreDSA = new File("C:\\doc\\projetos\\keystoreDSA");
        File certDSA = new File("C:\\doc\\projetos\\certDSA.cer");
        // Old files are deleted first, because keytool refuses an existing alias and a stale
        // certificate could pass the check.
        keystoreDSA.delete();
        certDSA.delete();
        keytool(keystoreDSA, "multware");
        // PWD goes to Dialogo before main runs; main must write the multware certificate from the
        // keystore at that path, and the check compares the file with its encoded form.
        Dialogo.responder(PWD);
        UteisPDF.main(new String[0]);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream(keystoreDSA), PWD.toCharArray());
        assertArrayEquals(ks.getCertificate("multware").getEncoded(), Files.readAllBytes(certDSA.toPath()));
    }

}
