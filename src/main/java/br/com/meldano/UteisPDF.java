/*
 * Static helpers that build, merge, convert, search, encrypt and sign PDF documents passed around
 * as byte arrays or streams. Most of the work uses iText 5 (PdfReader, PdfStamper, PdfWriter);
 * text highlighting, password handling, HTML export and image extraction use PDFBox, and Word
 * input goes through Apache POI or docx4j. Results are byte arrays, so calls chain: imageToPDF2
 * builds one PDF per image and hands them to getPDF, and find turns a word-list PDF into strings
 * before highlighting them. Most methods catch their exceptions, print them and return null, while
 * decryptPdf, encryptPdf, verifSign, sign and sign2 let exceptions propagate. Signing uses the
 * "BC" provider, which initProvider registers.
 */
package br.com.meldano;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfAnnotation;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.SimpleTextExtractionStrategy;
import com.itextpdf.text.pdf.parser.TextExtractionStrategy;
import com.itextpdf.text.pdf.security.BouncyCastleDigest;
import com.itextpdf.text.pdf.security.CertificateInfo;
import com.itextpdf.text.pdf.security.CertificateVerification;
import com.itextpdf.text.pdf.security.ExternalDigest;
import com.itextpdf.text.pdf.security.ExternalSignature;
import com.itextpdf.text.pdf.security.MakeSignature;
import com.itextpdf.text.pdf.security.PdfPKCS7;
import com.itextpdf.text.pdf.security.PrivateKeySignature;
import com.itextpdf.text.pdf.security.VerificationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.apache.pdfbox.pdfparser.PDFParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardDecryptionMaterial;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDXObjectImage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;
import org.apache.pdfbox.util.PDFText2HTML;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.docx4j.Docx4J;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;

/**
 * Holds no state: every member is static, so methods share nothing between calls except the
 * security providers registered process-wide.
 */
public class UteisPDF {

    /**
     * Produces a one-page blank PDF in the Document's default page size. setPageEmpty(false) marks
     * the opened page as used, so newPage emits it instead of skipping it as empty. Only a
     * DocumentException is caught, giving null.
     */
    public static byte[] create() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Document document = new Document();
            PdfWriter writer = PdfWriter.getInstance(document, out);
            document.open();
            writer.setPageEmpty(false);
            document.newPage();
            document.close();
            return out.toByteArray();
        } catch (DocumentException ex) {
            Logger.getLogger(UteisPDF.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Stamps img over the content of the last page of doc at its natural size, with its lower-left
     * corner at the page origin; the image is not scaled to fit the page. Any failure is printed
     * and null returned.
     */
    public static byte[] addImage(byte[] img, byte[] doc) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            PdfReader reader = new PdfReader(doc);
            PdfStamper stamper = new PdfStamper(reader, out);
            // getNumberOfPages is 1-based and equals the last page number, so the image lands on
            // the final page; a one-page document gets it on page 1.
            PdfContentByte content = stamper.getOverContent(reader.getNumberOfPages());

            Image image = Image.getInstance(img);
            image.setAbsolutePosition(0f, 0f);
            content.addImage(image);

            stamper.close();
            reader.close();
            return out.toByteArray();
        } catch (Exception ex) {
            System.out.println(ex);
        }
        return null;
    }

    /**
     * Writes text over the last page of doc, or over a fresh blank page from create when doc is
     * null. Any failure is printed and null returned.
     */
    public static byte[] addText(String text, byte[] doc) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (doc == null) {
            doc = create();
        }
        try {
            PdfReader reader = new PdfReader(doc);
            PdfStamper stamper = new PdfStamper(reader, out);
            PdfContentByte content = stamper.getOverContent(reader.getNumberOfPages());

            // The column takes the whole page rectangle with no margin, so text starts at the
            // top-left edge and wraps at the page width. go runs once, so text that does not fit
            // on that page is not written.
            ColumnText ct = new ColumnText(content);
            ct.setSimpleColumn(reader.getPageSize(reader.getNumberOfPages()));
            ct.setText(new Phrase(text));
            ct.go();

            stamper.close();
            return out.toByteArray();
        } catch (Exception ex) {
            System.out.println(ex);
        }
        return null;
    }

    /**
     * Concatenates docs into one new PDF, copying pages as imported templates so each keeps its
     * own size. Null entries are skipped and a null array returns null; with pages=1, only the
     * first page of each document is taken, as imageToPDF2 relies on.
     */
    public static byte[] getPDF(int pages, byte[]... docs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (docs == null) {
            return null;
        }
       
        try {
            // A4 only sizes the document at open; every imported page sets its own size before
            // newPage, so no output page is forced to A4.
            Document document = new Document(PageSize.A4);
            PdfWriter writer = PdfWriter.getInstance(document, out);
            document.open();

            // The one direct-content canvas always draws on the current page, so each addTemplate
            // goes onto the page just opened by newPage.
            PdfContentByte content = writer.getDirectContent();

            for (byte[] doc : docs) {
                if (doc != null) {
                    PdfReader reader = new PdfReader(doc);

                    // A positive pages value imports up to that many leading pages from each
                    // document; zero or negative imports every page. Pages are 1-based.
                    for (int i = 1; i <= (pages <= 0 ? reader.getNumberOfPages() : Math.min(pages, reader.getNumberOfPages())); i++) {
                        PdfImportedPage p = writer.getImportedPage(reader, i);
                        float width = p.getWidth();
                        float height = p.getHeight();
                        boolean isLandscape = width > height;

                        // For a landscape page, a Rectangle built with the sides swapped is
                        // rotated back. For example, an 842 by 595 page gives Rectangle(595, 842),
                        // and rotate() swaps the sides again to 842 wide and records a 90-degree
                        // rotation.
                        if (isLandscape) {
                            document.setPageSize(new Rectangle(height, width).rotate());
                        } else {
                            document.setPageSize(new Rectangle(width, height));
                        }

                        document.newPage(); //new page in doc out
                        // A portrait media box keeps the imported page's /Rotate, such as the one
                        // imageToPDF2 gives a landscape image.
                        if (!isLandscape) writer.addPageDictEntry(PdfName.ROTATE, new PdfNumber(reader.getPageRotation(i)));
                        // The template is drawn at the origin without scaling; it fits because the
                        // page was sized from the same width and height.
                        content.addTemplate(p, 0, 0);
                    }
                }
            }
            // Closing the document writes the trailer into out; reading the bytes before close
            // would give an incomplete file.
            document.close();
            return out.toByteArray();

        } catch (Exception ex) {
            System.out.println(ex);
        }
        return null;
    }

    /**
     * Opens the file, delegates to the InputStream overload, and closes the stream in finally
     * whether extraction succeeded or not. A null file or any failure gives null.
     */
    public static String getText(File pdfSearch) {
        if (pdfSearch == null) {
            return null;
        }

        InputStream inSearch = null;

        try {
            inSearch = new FileInputStream(pdfSearch);
            return getText(inSearch);
        } catch (Exception ex) {
            System.out.println(ex);
        } finally {
            try {
                if (inSearch != null) {
                    inSearch.close();
                }
            } catch (IOException ex) {
            }
        }
        return null;
    }

    /**
     * Extracts text page by page, in page order, with iText's simple strategy, and returns the
     * trimmed concatenation. A PDF with no text gives an empty string rather than null; null comes
     * only from null input or a failure.
     */
    public static String getText(InputStream input) {
        if (input == null) {
            return null;
        }

        try {
            PdfReader reader = new PdfReader(input);
            PdfReaderContentParser parser = new PdfReaderContentParser(reader);
            String extractedText = "";

            for (int i = 1; i <= reader.getNumberOfPages(); i++) {
                TextExtractionStrategy strategy = parser.processContent(i, new SimpleTextExtractionStrategy());
                // Page texts are joined with no separator, so the last word of one page can run
                // into the first word of the next.
                extractedText += strategy.getResultantText();
            }
            reader.close();

            return extractedText.trim();
        } catch (Exception ex) {
            System.out.println(ex);
        }
        return null;
    }

    /**
     * Treats the second PDF as a word list: its extracted text is split on commas and each piece
     * is highlighted in pdfSearch. For example, text "alpha,beta" searches "alpha" and "beta";
     * spaces after commas are kept, so "alpha, beta" searches " beta". A word list with no text
     * returns null.
     */
    public static byte[] find(byte[] pdfSearch, byte[] pdfWords) {
        if (pdfSearch == null || pdfWords == null) {
            return null;
        }

        InputStream inWord = new ByteArrayInputStream(pdfWords);

        String words = getText(inWord);

        if (words == null || words.isEmpty()) {
            return null;
        }
        String[] find = words.split(",");
        return find(pdfSearch, find);

    }

    /**
     * Highlights occurrences of the given words in pdfSearch through TextHighlight and returns the
     * re-saved PDFBox document. A null array returns null; any failure prints its stack trace and
     * returns null.
     */
    public static byte[] find(byte[] pdfSearch, String... find) {
        if (pdfSearch == null || find == null) {
            return null;
        }

        InputStream inSearch = null;

        try {
            inSearch = new ByteArrayInputStream(pdfSearch);

            // also search the upper and lower case variants
            for (String wrd : find) {
                // The for-each loop reads the array captured when it started, so reassigning find
                // adds variants without iterating over them. For example, ["Casa"] becomes
                // ["Casa", "CASA", "casa"], while an all-caps word adds only its lower-case form.
                if (!wrd.equals(wrd.toUpperCase())) {
                    find = UteisMetodos.addArray(find, new String[]{wrd.toUpperCase()});
                }

                if (!wrd.equals(wrd.toLowerCase())) {
                    find = UteisMetodos.addArray(find, new String[]{wrd.toLowerCase()});
                }
            }

            // PDFParser builds the low-level COS document, and the PDDocument wraps it; both are
            // closed once saving is done.
            PDFParser parser = new PDFParser(inSearch);
            parser.parse();
            PDDocument pdDoc = new PDDocument(parser.getDocument());
            TextHighlight pdfAnnotator = new TextHighlight("UTF-8");

            pdfAnnotator.setLineSeparator(" ");
            pdfAnnotator.initialize(pdDoc);
            // All words, with their added case variants, go to TextHighlight as one string joined
            // by "|".
            pdfAnnotator.highlightDefault(String.join("|", find));

            ByteArrayOutputStream outFind = new ByteArrayOutputStream();
            pdDoc.save(outFind);
            // Closing a ByteArrayInputStream has no effect, so the second close in finally is
            // harmless.
            parser.getDocument().close();
            pdDoc.close();
            inSearch.close();
            return outFind.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } 
        finally {
            try {
                inSearch.close();
            } catch (IOException ex) {
            }
        }
        return null;
    }

    /**
     * Paints a filled yellow rectangle for each highlight annotation's rectangle, using its
     * lower-left corner, width and height. Every rectangle goes onto page 1, whatever page it was
     * found on. Any failure, including a null list, returns null without printing.
     */
    public static byte[] find(byte[] pdfSearch, List<PDAnnotationTextMarkup> highlights) {
        try {
            ByteArrayInputStream inSearch = new ByteArrayInputStream(pdfSearch);
            ByteArrayOutputStream outFind = new ByteArrayOutputStream();

            PdfReader reader = new PdfReader(inSearch);
            PdfStamper stamper = new PdfStamper(reader, outFind);

            // Under-content sits beneath the existing page content, so the yellow boxes show
            // behind the text instead of covering it.
            PdfContentByte canvas = stamper.getUnderContent(1);
            // saveState and restoreState keep the yellow fill from carrying over to content drawn
            // later on the same canvas.
            canvas.saveState();

            for (PDAnnotationTextMarkup high : highlights) {
                canvas.setColorFill(BaseColor.YELLOW);
                canvas.rectangle(high.getRectangle().getLowerLeftX(), high.getRectangle().getLowerLeftY(), high.getRectangle().getWidth(), high.getRectangle().getHeight());
                canvas.fill();
            }

            canvas.restoreState();
            stamper.close();
            reader.close();
            return outFind.toByteArray();

        } catch (Exception e) {
        }

        return null;

    }

    /**
     * Rebuilds a DOCX as PDF run by run with POI. Each run's embedded pictures are added first as
     * separate elements, then its text as a Times Roman chunk using the run's size, color and
     * style. getParagraphs lists only body-level paragraphs. A null input returns null, and any
     * failure prints and returns null.
     */
    public static byte[] docToPDF(byte[] word) {

        if (word == null) {
            return null;
        }
        
        try {          
            ByteArrayOutputStream out = new ByteArrayOutputStream();        
            ByteArrayInputStream is = new ByteArrayInputStream(word); 
           
            XWPFDocument doc = new XWPFDocument(is);
            // The margins are 72 points on every side, one inch each.
            Document pdfdoc = new Document(PageSize.A4, 72, 72, 72, 72);
            PdfWriter pwriter = PdfWriter.getInstance(pdfdoc, out);
            // The initial leading of 20 points sets the line spacing of the chunks added below.
            pwriter.setInitialLeading(20);
         
            List<XWPFParagraph> plist = doc.getParagraphs();        
            pdfdoc.open();
            
            for(int i= 0; i < plist.size(); i++){ //read paragraphs
                XWPFParagraph pa = plist.get(i);
                List<XWPFRun> runs = pa.getRuns();                
                
                //write each paragraph text in the pdf file
                for(int j=0; j < runs.size(); j++){
                    XWPFRun run = runs.get(j);
                    List piclist = run.getEmbeddedPictures();

                    //we have an embedded image, back it up
                    for (Iterator iterator = piclist.iterator(); iterator.hasNext();) {
                        XWPFPicture pic = (XWPFPicture) iterator.next();
                        XWPFPictureData picdata = pic.getPictureData();
                        byte[] bytepic = picdata.getData();
                        // Pictures are added at their natural size, with no scaling to the page
                        // width.
                        Image imag = Image.getInstance(bytepic);
                        pdfdoc.add(imag);
                    }

                    // BaseColor reads the int as ARGB, so the alpha byte makes the color opaque.
                    int color = getColorCode(run.getColor()) | 0xFF000000;   
                    Font f = null;

                    // Bold and italic are tested first in an else-if chain, so strikethrough
                    // applies only to runs that are neither bold nor italic. A bold, struck-out
                    // run renders bold only.
                    if(run.isBold() && run.isItalic()){
                        f = FontFactory.getFont(FontFactory.TIMES_ROMAN, run.getFontSize(), Font.BOLDITALIC, new BaseColor(color));
                    }
                    else if(run.isBold()){
                        f = FontFactory.getFont(FontFactory.TIMES_ROMAN, run.getFontSize(), Font.BOLD, new BaseColor(color));
                    }
                    else if(run.isItalic()){
                        f = FontFactory.getFont(FontFactory.TIMES_ROMAN, run.getFontSize(), Font.ITALIC, new BaseColor(color));
                    }
                    else if(run.isStrike()){
                        f = FontFactory.getFont(FontFactory.TIMES_ROMAN, run.getFontSize(), Font.STRIKETHRU, new BaseColor(color));
                    }
                    else{
                        f = FontFactory.getFont(FontFactory.TIMES_ROMAN, run.getFontSize(), Font.NORMAL, new BaseColor(color));
                    }

                    String text = run.getText(-1);

                    // A run with no text adds no chunk, although any pictures it holds were
                    // already added above.
                    if(text != null){
                        pdfdoc.add(new Chunk(text, f));
                    }
                }
                
                // Chunks added straight to the document continue on the same line, so the runs of
                // one paragraph flow together and this newline ends the paragraph.
                pdfdoc.add(new Chunk(Chunk.NEWLINE));                
            }       
            
            pdfdoc.close();             
            return out.toByteArray();
        }
        catch (Exception e) {
           e.printStackTrace();
        }
        
        return null;
    }

    /**
     * Loads the DOCX into a docx4j package and lets Docx4J.toPDF write the whole PDF into the
     * buffer, with no run-by-run copying as in docToPDF. A null input returns null, and any
     * failure prints and returns null.
     */
    public static byte[] docToPDF2(byte[] word) {

        if (word == null) {
            return null;
        }
        
        try {      
            ByteArrayOutputStream out = new ByteArrayOutputStream();        
            ByteArrayInputStream is = new ByteArrayInputStream(word); 
            
            // 1) Load DOCX into WordprocessingMLPackage
            WordprocessingMLPackage wordMLPackage = WordprocessingMLPackage.load(is);
            // 2) Convert WordprocessingMLPackage to Pdf
            Docx4J.toPDF(wordMLPackage, out ); 
            
            return out.toByteArray();
        }
        catch (Exception e) {
           e.printStackTrace();
        }
        
        return null;
    }

    /**
     * Turns a hex color such as "FF0000" into its int value, 16711680, by decoding it with a 0x
     * prefix as a long and keeping the low 32 bits. Null or "auto" gives 0, black. A string that
     * is not hex throws NumberFormatException to the caller.
     */
    public static int getColorCode(String code) {
        int colorCode;

        if (code == null || "auto".equals(code))
            colorCode = Long.decode("0x" + "000000").intValue();
        else
            colorCode = Long.decode("0x" + code).intValue();

        return colorCode;
    }

    /**
     * Exports the PDF to HTML with PDFBox's PDFText2HTML, running one writeText pass per page into
     * the same writer. The OutputStreamWriter has no charset argument, so the bytes use the
     * platform default charset. Only an IOException is caught, giving null.
     */
    public static byte[] pdfToHtml(byte[] pdf) {
        try {
            PDFText2HTML stripper = new PDFText2HTML("UTF-8");    

            PDDocument document = PDDocument.load(new ByteArrayInputStream(pdf));

            ByteArrayOutputStream outB = new ByteArrayOutputStream();
            Writer outW = new OutputStreamWriter(outB);
            // The loop index is 0-based, while the stripper's start and end pages are 1-based, so
            // page p+1 is written on each pass.
            int pageCount = document.getDocumentCatalog().getAllPages().size();

            for (int p = 0; p < pageCount; p++) {
                stripper.setForceParsing(true);
                // Sorting by position orders text by its coordinates on the page rather than by
                // the order of the content stream.
                stripper.setSortByPosition(true);
                stripper.setShouldSeparateByBeads(true);
                // stripper pages are 1-based
                stripper.setStartPage(p + 1);
                stripper.setEndPage(p + 1);

                stripper.writeText(document, outW);
            }
            document.close();
            // Closing the writer flushes its buffered characters into outB; without it, the
            // returned bytes could miss the end of the HTML.
            outW.close();
            return outB.toByteArray();
        } catch (IOException ex) {
            System.out.println(ex);
        }
        return null;
    }

    /**
     * Reads the file into bytes and passes them as a one-element array, giving a one-page A4 PDF.
     */
    public static byte[] imageToPDF(File fimg) {
        return imageToPDF(new byte[][]{UteisMetodos.toByte(fimg)});
    }

    /**
     * Puts each image on its own A4 page with zero margins, landscape for images wider than tall.
     * Images larger than the page are resized to fit and centred; smaller ones are added at
     * natural size at the top-left. Null entries are skipped, a null array returns null, and any
     * failure prints and returns null.
     */
    public static byte[] imageToPDF(byte[]... imgBytes) {
        if (imgBytes == null) {
            return null;
        }

        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            Document document = new Document();
            document.setMargins(0, 0, 0, 0);
            PdfWriter writer = PdfWriter.getInstance(document, output);
            writer.open();
            document.open();

            for (byte[] bty : imgBytes) {
                if (bty != null) {
                    Image image = Image.getInstance(bty);
                    float width = image.getWidth();
                    float height = image.getHeight();
                    boolean isLandscape = width > height;
                    boolean resize = false;
                    // scalePortrait fits the image inside 595 by 842 points and scaleLandscape
                    // inside 842 by 595. For example, a 1000 by 800 image is landscape and gets
                    // min(842/1000, 595/800) = 0.74375, which gives 743.75 by 595.
                    float scalePortrait = Math.min(PageSize.A4.getWidth() / width, PageSize.A4.getHeight() / height);
                    float scaleLandscape = Math.min(PageSize.A4.getHeight() / width, PageSize.A4.getWidth() / height);

                    if (isLandscape) {
                        document.setPageSize(new Rectangle(PageSize.A4.getWidth(), PageSize.A4.getHeight()).rotate());
                        if (width > PageSize.A4.getHeight() || height > PageSize.A4.getWidth()) {
                            width = width * scaleLandscape;
                            height = height * scaleLandscape;

                            // The resized bytes replace the originals, and resize marks that the
                            // image must be reloaded from them and positioned by hand.
                            bty = UteisImage.imageResize(bty, width, height);
                            resize = true;
                        }

                    } else {
                        document.setPageSize(new Rectangle(PageSize.A4.getWidth(), PageSize.A4.getHeight()));
                        // Scaled down when wider or taller than the page.
                        if (width > PageSize.A4.getWidth() || height > PageSize.A4.getHeight()) {
                            width = width * scalePortrait;
                            height = height * scalePortrait;

                            bty = UteisImage.imageResize(bty, width, height);
                            resize = true;
                        }
                    }
                    // setPageSize only takes effect on a new page; on a still empty page newPage
                    // applies it.
                    document.newPage();

                    if (resize) {
                        image = Image.getInstance(bty);
                        // Centring splits the spare space evenly. In the 1000 by 800 example on an
                        // 842 by 595 page, posW = (842 - 743.75) / 2 = 49.125 and posH = 0.
                        float posH = (document.getPageSize().getHeight() - height) / 2f;
                        float posW = (document.getPageSize().getWidth() - width) / 2f;
                        image.setAbsolutePosition(posW, posH);
                    }

                    image.setBorder(0);
                    image.setBorderWidth(0);
                    document.add(image);

                    // imgBytes.length counts null entries too. With several images, this ends the
                    // current page; the empty page it opens takes the next image's page size at
                    // that iteration's newPage, so no blank page is produced between images.
                    if (imgBytes.length > 1) {
                        document.newPage();
                    }
                }
            }

            document.close();
            writer.close();

            return output.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Because toByte returns a single byte[], overload resolution picks the single-image
     * imageToPDF2(byte[]) rather than the varargs one, so the page is sized to the image and not
     * to A4.
     */
    public static byte[] imageToPDF2(File fimg) {
        return imageToPDF2(UteisMetodos.toByte(fimg));
    }

    /**
     * Builds one image-sized PDF per non-null image and merges them with getPDF, taking the first
     * page of each. Results are packed at the front of pdfs, and trailing null slots are skipped
     * by getPDF. For example, [a, null, b] gives [pdfA, pdfB, null]. A null array throws
     * NullPointerException at imgs.length.
     */
    public static byte[] imageToPDF2(byte[]... imgs) {
        byte[][] pdfs = new byte[imgs.length][];
        int i = 0;

        for (byte[] img : imgs) {
            if (img != null) {
                pdfs[i] = imageToPDF2(img);
                i++;
            }
        }

        return getPDF(1, pdfs);
    }

    /**
     * Makes a one-page PDF whose page has exactly the image's width and height with zero margins,
     * so the image fills the page at its natural size. A landscape image gets a rotated rectangle,
     * whose /Rotate getPDF later keeps. A null image returns null, and any failure prints and
     * returns null.
     */
    public static byte[] imageToPDF2(byte[] img) {
        if (img == null) {
            return null;
        }

        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            Document document = new Document();
            document.setMargins(0, 0, 0, 0);
            PdfWriter writer = PdfWriter.getInstance(document, output);
            Image image = Image.getInstance(img);

            float width = image.getWidth();
            float height = image.getHeight();
            boolean isLandscape = width > height;

            if (isLandscape) {
                document.setPageSize(new Rectangle(height, width).rotate());
            } else {
                document.setPageSize(new Rectangle(width, height));
            }

            image.setBorder(0);
            image.setBorderWidth(0);
            writer.open();
            document.open();
            document.add(image);
            document.close();
            writer.close();

            return output.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A null or missing file returns null. The stream opened here is closed by the InputStream
     * overload's finally block.
     */
    public static byte[] getImage(File fimg) {
        if (fimg == null || !fimg.exists()) {
            return null;
        }

        try {
            return getImage(new FileInputStream(fimg));
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Writes every image XObject of every page into one byte array, one after another with nothing
     * between them. For a PDF with several images, the result is their encoded bytes back to back,
     * not a single image. The input stream and the document are always closed in finally, so the
     * caller cannot reuse the stream.
     */
    public static byte[] getImage(InputStream pdfFile) {
        if (pdfFile == null) {
            return null;
        }

        PDDocument document = null;
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            document = PDDocument.load(pdfFile);
            List<PDPage> list = document.getDocumentCatalog().getAllPages();
             
            for (PDPage page : list) {
                PDResources resources = page.getResources();
                Map pageObj = resources.getImages();

                if (pageObj != null) {
                    for (Iterator iterator = pageObj.keySet().iterator(); iterator.hasNext();) {
                        String key = (String) iterator.next();
                        PDXObjectImage obj = (PDXObjectImage) pageObj.get(key);
                        obj.write2OutputStream(output);
                    }
                }
            }

            return output.toByteArray();

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            try {
                pdfFile.close();
                if (document != null) {
                    document.close();
                }
            } catch (IOException ex) {
            }
        }
    }

    /**
     * An unencrypted document comes back as the same input array. Otherwise it is opened with pw,
     * all security is marked for removal, and the saved copy has no encryption. A wrong password
     * or any other failure prints and returns null.
     */
    public static byte[] removePassword(byte[] pdf, String pw) {
        try {
            PDFParser parser = new PDFParser(new ByteArrayInputStream(pdf));
            parser.parse();
            PDDocument document = parser.getPDDocument();

            if (!document.isEncrypted()) {
                return pdf;
            }

            document.openProtection(new StandardDecryptionMaterial(pw));
            document.setAllSecurityToBeRemoved(true);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            document.close();

            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Encrypts with a 128-bit key, using pw as both the user and the owner password. A fresh
     * AccessPermission grants every permission, so anyone who opens it with pw has full rights.
     * Any failure returns null without printing.
     */
    public static byte[] password(byte[] pdf, String pw) {
        try {
            PDDocument document = PDDocument.load(new ByteArrayInputStream(pdf));
            AccessPermission ap = new AccessPermission();
            StandardProtectionPolicy spp = new StandardProtectionPolicy(pw, pw, ap);
            spp.setEncryptionKeyLength(128);
            spp.setPermissions(ap);
            document.protect(spp);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            document.close();

            return out.toByteArray();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Opens the PDF with the certificate read from pathCert and writes it back out through a
     * stamper with no new encryption settings. Exceptions propagate; the streams are not closed
     * here.
     */
    public static byte[] decryptPdf(InputStream pathPdf, InputStream pathCert) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfReader reader = new PdfReader(pathPdf, UteisSecurity.getCertificate(pathCert), null);
        PdfStamper stamper = new PdfStamper(reader, out);
        stamper.close();
        reader.close();

        return out.toByteArray();
    }

    public static byte[] encryptPdf(InputStream pathPdf, String pwd) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfReader reader = new PdfReader(pathPdf);
        PdfStamper stamper = new PdfStamper(reader, out);
        // pwd serves as both the user and the owner password, converted with the platform default
        // charset. Readers are allowed only printing, and AES-256 is used. A null pwd throws
        // NullPointerException.
        stamper.setEncryption(pwd.getBytes(), pwd.getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.ENCRYPTION_AES_256);

        stamper.close();
        reader.close();

        return out.toByteArray();
    }

    /**
     * Reads the whole keystore stream, takes the certificate stored under alias using pwd, and
     * encrypts the PDF to that certificate through the overload below.
     */
    public static byte[] encryptPdf(InputStream pathPdf, InputStream pathKey, String alias, String pwd) throws Exception {
        byte[] key = UteisMetodos.toByte(pathKey);
        InputStream cert = new ByteArrayInputStream(UteisSecurity.getCertificate(new ByteArrayInputStream(key), alias, pwd));

        return encryptPdf(pathPdf, cert);
    }

    public static byte[] encryptPdf(InputStream pathPdf, InputStream pathCert) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfReader reader = new PdfReader(pathPdf);
        PdfStamper stamper = new PdfStamper(reader, out);
        Certificate cert = UteisSecurity.getCertificate(pathCert);
        // Public-key encryption: only the holder of the private key for cert can open the result,
        // and printing is the only permission granted.
        stamper.setEncryption(new Certificate[]{cert},
                new int[]{PdfWriter.ALLOW_PRINTING},
                PdfWriter.ENCRYPTION_AES_256);
        stamper.close();
        reader.close();

        return out.toByteArray();
    }

    public static byte[] verifSign(InputStream pathSigPdf, InputStream pathPubKey) throws Exception {
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        // A null password makes KeyStore.load skip the keystore's integrity check, so the store
        // loads without knowing its password.
        ks.load(pathPubKey, null);

        return verifSign(pathSigPdf, ks);
    }

    public static byte[] verifSign(InputStream pathSigPdf, byte[] cert, String alias) throws Exception {
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) initialises an empty in-memory keystore; setCertificateEntry throws
        // KeyStoreException on a keystore that was never loaded.
        ks.load(null, null);
        ks.setCertificateEntry(alias, UteisSecurity.getCertificate(new ByteArrayInputStream(cert)));

        return verifSign(pathSigPdf, ks);
    }

    /**
     * Writes a plain-text report with one block per signature field: coverage, revision,
     * algorithms, signing date, signer subject, whether the signed bytes changed, and
     * certificate-chain checks against ks at the signing date. A PDF with no signatures gives an
     * empty report. The text is encoded in the platform default charset.
     */
    public static byte[] verifSign(InputStream pathSigPdf, KeyStore ks) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintWriter write = new PrintWriter(out);
        PdfReader reader = new PdfReader(pathSigPdf);
        AcroFields af = reader.getAcroFields();
        ArrayList<String> names = af.getSignatureNames();

        for (String name : names) {
            write.println("Signature name: " + name);
            write.println("Signature covers whole document: " + af.signatureCoversWholeDocument(name));
            write.println("Document revision: " + af.getRevision(name) + " of " + af.getTotalRevisions());

            PdfPKCS7 pk = af.verifySignature(name);
            Calendar cal = pk.getSignDate();
            Certificate[] certs = pk.getCertificates();
            write.println("Algo: " + pk.getDigestAlgorithm());
            write.println("Encryption: " + pk.getEncryptionAlgorithm());
            write.println("Hash: " + pk.getHashAlgorithm());
            write.println("Date: " + cal.getTime().toString());
            write.println("Subject: " + CertificateInfo.getSubjectFields(pk.getSigningCertificate()));
            // verify() is true when the digest still matches, so this prints true only when the
            // signed revision was altered.
            write.println("Revision modified: " + (!pk.verify()));
            List<VerificationException> errors = CertificateVerification.verifyCertificates(certs, ks, null, cal);
            if (errors.isEmpty()) {
                write.println("Certificates verified against the KeyStore");
            } else {
                write.println(errors);
            }
        }

        write.flush();
        write.close();

        return out.toByteArray();
    }

    /**
     * Certifies page 1 of the PDF with the first key in the keystore, using a detached CAdES
     * SHA-512 signature and allowing no later changes. pwd unlocks both the keystore and the key.
     * It also adds an open text annotation whose contents are the certificate's string form. A
     * null pathPdf returns null; other failures propagate.
     */
    public static byte[] sign(InputStream pathPdf, InputStream pathKeystore, String pwd, byte... icon) throws Exception {

        if (pathPdf == null) {
            return null;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        ks.load(pathKeystore, pwd.toCharArray());  
        // PrivateKeySignature below names provider "BC", so it must be registered first;
        // Security.addProvider ignores a provider that is already installed, so repeated calls are
        // harmless.
        initProvider();
        
        // Only the first alias is used; an empty keystore throws NoSuchElementException here.
        String alias = ks.aliases().nextElement();
        String fieldName = "Signature_Acmesoft";
        PrivateKey privateKey = (PrivateKey) ks.getKey(alias, pwd.toCharArray());
        Certificate[] certs = ks.getCertificateChain(alias);

        PdfReader reader = new PdfReader(pathPdf);
        // The '\0' version character keeps the source PDF's header version.
        PdfStamper stamper = PdfStamper.createSignature(reader, out, '\0');
        PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
        appearance.setCertificationLevel(PdfSignatureAppearance.CERTIFIED_NO_CHANGES_ALLOWED);
        appearance.setReason(fieldName);
        appearance.setLocation(Locale.getDefault().getISO3Country());
        appearance.setSignDate(Calendar.getInstance());
        // Corners (24,24) and (0,0) span a 24-point square at the lower-left of page 1, in a field
        // named by fieldName.
        appearance.setVisibleSignature(new Rectangle(24, 24, 0, 0), 1, fieldName);//Setting the position and display style of the signature mark
        appearance.setCertificate(certs[0]);
        // The annotation's position uses the A4 page width regardless of the real page size.
        PdfAnnotation comment = PdfAnnotation.createText(stamper.getWriter(), new Rectangle(PageSize.A4.getWidth() - 15, 20, 20, 15), fieldName, ks.getCertificate(alias).toString(), true, "Comment");
        stamper.addAnnotation(comment, 1);

        // With no icon supplied, a QR code of the signer's public key string is built; the second
        // check covers a QR builder that gives back nothing.
        if (icon == null || icon.length == 0) {
            String pubkey = UteisSecurity.getPublicKey(new ByteArrayInputStream(certs[0].getEncoded())).toString();
            icon = UteisImage.getImageQRCode(pubkey, 128);
        }

        if (icon != null && icon.length > 0) {
            appearance.setSignatureGraphic(Image.getInstance(icon));
            appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);
        }

        ExternalSignature extSig = new PrivateKeySignature(privateKey, "SHA-512", "BC");
        ExternalDigest digest = new BouncyCastleDigest();
        // An estimated size of 0 lets iText choose the signature space itself; no CRL, OCSP or
        // timestamp is added.
        MakeSignature.signDetached(appearance, digest, extSig, certs, null, null, null, 0, MakeSignature.CryptoStandard.CADES);

        return out.toByteArray();
    }

    /**
     * Certifies like sign, but with no annotation, graphic or provider registration; the "BC"
     * provider must already be installed, for example by initProvider. The field sits on page 1
     * between x 50 and 100 at y 0.
     */
    public static byte[] sign2(InputStream pathPdf, InputStream pathKeystore, String pwd, byte... icon) throws Exception {

        if (pathPdf == null) {
            return null;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        ks.load(pathKeystore, pwd.toCharArray());        
        String alias = ks.aliases().nextElement();
        String fieldName = "Signature_Acmesoft";
        PrivateKey privateKey = (PrivateKey) ks.getKey(alias, pwd.toCharArray());
        Certificate[] certs = ks.getCertificateChain(alias);
        // Creation of the appearance of a stamp signature

        PdfReader reader = new PdfReader(pathPdf);
        PdfStamper stamper = PdfStamper.createSignature(reader, out, '\0');
        PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
        appearance.setCertificationLevel(PdfSignatureAppearance.CERTIFIED_NO_CHANGES_ALLOWED);
        appearance.setReason(fieldName);
        appearance.setLocation(Locale.getDefault().getISO3Country());
        appearance.setSignDate(Calendar.getInstance());
        appearance.setVisibleSignature(new Rectangle(50, 0, 100, 0), 1, fieldName);

        appearance.setCertificate(certs[0]);
        ExternalSignature extSig = new PrivateKeySignature(privateKey, "SHA-512", "BC");
        ExternalDigest digest = new BouncyCastleDigest();
        MakeSignature.signDetached(appearance, digest, extSig, certs, null, null, null, 0, MakeSignature.CryptoStandard.CADES);
        return out.toByteArray();
    }

    /**
     * Exports the certificate under a fixed alias from a local DSA keystore to a .cer file, asking
     * for the keystore password in a dialog. It stops without writing if the certificate file
     * already exists or the keystore is missing.
     */
    private static void testCertDSA() {
        try {
            String pathKeystore = "C:\\doc\\projetos\\keystoreDSA";
            String pathCert = "C:\\doc\\projetos\\certDSA.cer";
            String alias = "multware";
            String pwd = JOptionPane.showInputDialog("pw");

            File fkey = new File(pathKeystore);
            File fCert = new File(pathCert);

            if (fCert.exists()) {
                System.out.println("cert exist");
                return;
            }

            if (!fkey.exists()) {
                System.out.println("key not exist");
                return;
            }

            Security.addProvider(new BouncyCastleProvider());

            InputStream inputKey = new FileInputStream(fkey);
            byte[] cert = UteisSecurity.getCertificate(inputKey, alias, pwd);
            UteisFile.write(fCert, cert);

            System.out.println("finish");
        } catch (Exception ex) {
            System.out.println(ex);
        }
    }

    /**
     * Writes the public key of the DSA certificate to a file. It proceeds only when the
     * certificate exists and the key file does not yet exist, so an existing key file is never
     * overwritten.
     */
    private static void testPubDSA() {
        try {
            String pathKeystore = "C:\\doc\\projetos\\keypublicDSA";
            String pathCert = "C:\\doc\\projetos\\certDSA.cer";

            File fkey = new File(pathKeystore);
            File fCert = new File(pathCert);

            if (!fCert.exists() || fkey.exists()) {
                System.out.println("file not exist");
                return;
            }

            Security.addProvider(new BouncyCastleProvider());
            InputStream inputCert = new FileInputStream(fCert);
            Certificate cert = UteisSecurity.getCertificate(inputCert);
            // getEncoded gives the X.509 form that demoVerifSignDSA reads back with
            // X509EncodedKeySpec.
            byte[] pub = cert.getPublicKey().getEncoded();
            UteisFile.write(fkey, pub);
            System.out.println("finish");
        } catch (Exception ex) {
            System.out.println(ex);
        }
    }

    /**
     * Signs a local test PDF with the DSA keystore through sign and writes the result to a file,
     * with the password taken from a dialog.
     */
    private static void testSign() {
        try {
            String pathIcon = "C:\\doc\\projetos\\java\\promanager\\web\\VAADIN\\themes\\vaadin\\images\\login16x16.png";

            String pathKeystore = "C:\\doc\\projetos\\keystore";
            String pathKeyDSA = "C:\\doc\\projetos\\keystoreDSA";
            String pathPubKey = "C:\\doc\\projetos\\keypublic";
            String pathCert = "C:\\doc\\projetos\\cert.cer";
            String pathCertDSA = "C:\\doc\\projetos\\certDSA.cer";

            String pathPDF = "C:\\Users\\Administrator\\Desktop\\teste\\teste.pdf";
            String pathPDFSig = "C:\\Users\\Administrator\\Desktop\\teste\\sigPDF.pdf";
            String pathPDFDecrypt = "C:\\Users\\Administrator\\Desktop\\teste\\decryptPDF.pdf";
            String alias = "multware";
            String pwd = JOptionPane.showInputDialog("pw");

            File fkey = new File(pathKeystore);
            File fkeyDSA = new File(pathKeyDSA);
            File fpdf = new File(pathPDF);
            File fSigPDF = new File(pathPDFSig);
            File fDecryptPdf = new File(pathPDFDecrypt);
            File fCert = new File(pathCert);
            File fCertDSA = new File(pathCertDSA);
            File ficon = new File(pathIcon);

            // The file must exist before the FileInputStream below opens it, or that constructor
            // throws FileNotFoundException.
            if (!fSigPDF.exists()) {
                fSigPDF.createNewFile();
            }

            InputStream inputKey = new FileInputStream(fkey);
            InputStream inputKeyDSA = new FileInputStream(fkeyDSA);
            InputStream inputSigPDF = new FileInputStream(fSigPDF);
            InputStream inputPDF = new FileInputStream(fpdf);
            InputStream inputCert = new FileInputStream(fCert);
            InputStream inputCertDSA = new FileInputStream(fCertDSA);
            byte[] icon = UteisMetodos.toByte(ficon);

            // Passing null as the varargs icon makes icon itself null, which sign treats as "no
            // icon" and replaces with a QR code.
            byte[] sigPDF = sign(inputPDF, inputKeyDSA, pwd, null);

            UteisFile.write(fSigPDF, sigPDF);

            inputSigPDF.close();
            inputKey.close();
            inputPDF.close();
            inputCert.close();
            System.out.println("finish");
        } catch (Exception ex) {
            System.out.println(ex);
        }
    }

    /**
     * Verifies every file in a local folder whose name ends in "pdf" against the DSA certificate,
     * which is trusted under a fixed alias, and prints each report.
     */
    private static void testVerifSign() {
        try {
            String pathKeystore = "C:\\doc\\projetos\\keypublicDSA";
            String pathCert = "C:\\doc\\projetos\\certDSA.cer";
            String pathPDFSig = "C:\\Users\\Administrator\\Desktop\\teste";

            File fkey = new File(pathKeystore);
            File fSigPDF = new File(pathPDFSig);
            File fCert = new File(pathCert);

            InputStream inputKey = new FileInputStream(fkey);
            InputStream inputCert = new FileInputStream(fCert);

            String alias = "multware";

            File[] list = fSigPDF.listFiles((File dir, String name) -> name.endsWith("pdf"));

            for (File f : list) {
                InputStream inputSigPDF = new FileInputStream(f);
                inputKey = new FileInputStream(fkey);
                // The certificate stream is reopened for each file because toByte reads it to the
                // end.
                inputCert = new FileInputStream(fCert);
                System.out.println(f);
                System.out.println(new String(verifSign(inputSigPDF, UteisMetodos.toByte(inputCert), alias)));
                inputKey.close();
                inputCert.close();
            }

        } catch (Exception ex) {
            System.out.println(ex);
        }
    }

    /**
     * Registers BouncyCastle, then runs only the certificate export test.
     */
    public static void main(String[] args) {
        initProvider();
        testCertDSA();

    }

    /**
     * Adds BouncyCastle at the end of the provider list; a second call leaves the list unchanged.
     */
    public static void initProvider() {
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Prints every installed provider, numbered from 1, followed by its property keys in sorted
     * order with their values.
     */
    public static void listProvider() {
        try {
            Provider[] aProvider = Security.getProviders();

            for (int i = 0; i < aProvider.length; i++) {
                Provider provider = aProvider[i];

                System.out.println("Provider " + (i + 1) + " : " + provider.getName() + " " + provider.getInfo() + " :");

                List keyList = new ArrayList<>(provider.keySet());
                Collections.sort(keyList);
                Iterator keyIterator = keyList.iterator();

                while (keyIterator.hasNext()) {
                    String key = (String) keyIterator.next();
                    System.out.println(key + ": " + provider.getProperty(key));
                }

                System.out.println();
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Makes a raw SHA1withDSA signature over the whole PDF file with the SUN provider, using a
     * private key from the local DSA keystore. The PDF itself is not modified or embedded with the
     * signature.
     */
    private static void demoSignDSA() {

        try {
            String pathPubKey = "C:\\doc\\projetos\\keypublicDSA";
            String pathPDF = "C:\\Users\\Administrator\\Desktop\\teste\\teste.pdf";
            String pathPDFSig = "C:\\Users\\Administrator\\Desktop\\teste\\sigPDF.pdf";
            String pathSig = "C:\\Users\\Administrator\\Desktop\\teste\\sign";

            String pathKeyDSA = "C:\\doc\\projetos\\keystoreDSA";
            String alias = "multware";
            String pwd = JOptionPane.showInputDialog("pw");

            File fkeyDSA = new File(pathKeyDSA);
            InputStream inputKeyDSA = new FileInputStream(fkeyDSA);

            PrivateKey privateKey = UteisSecurity.getPrivateKey(inputKeyDSA, pwd, alias);

            Signature signature = Signature.getInstance("SHA1withDSA", "SUN");
            signature.initSign(privateKey);

            byte[] sigPDF = Files.readAllBytes(Paths.get(pathPDF));
            signature.update(sigPDF);
            byte[] digitalSignature = signature.sign();
            // The PDF is copied unchanged and the signature goes to its own file, which
            // demoVerifSignDSA checks.
            Files.write(Paths.get(pathPDFSig), sigPDF);
            Files.write(Paths.get(pathSig), digitalSignature);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks the detached DSA signature from demoSignDSA against the saved PDF copy, using the
     * X.509-encoded public key written by testPubDSA. Changing any byte of the PDF makes verify
     * return false.
     */
    private static void demoVerifSignDSA() {

        try {
            String pathPubKey = "C:\\doc\\projetos\\keypublicDSA";
            String pathPDFSig = "C:\\Users\\Administrator\\Desktop\\teste\\sigPDF.pdf";
            String pathSig = "C:\\Users\\Administrator\\Desktop\\teste\\sign";

            byte[] publicKeyEncoded = Files.readAllBytes(Paths.get(pathPubKey));
            byte[] digitalSignature = Files.readAllBytes(Paths.get(pathSig));

            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyEncoded);
            KeyFactory keyFactory = KeyFactory.getInstance("DSA", "SUN");

            PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);

            Signature signature = Signature.getInstance("SHA1withDSA", "SUN"); // as we created DSA public key is initialized with that algorithm
            signature.initVerify(publicKey);  // initialize the signature object for verification with the public key                  

            byte[] bytes = Files.readAllBytes(Paths.get(pathPDFSig));

            signature.update(bytes);

            boolean verified = signature.verify(digitalSignature);

            if (verified) {
                System.out.println("Data verified.");
            } else {
                System.out.println("Cannot verify data.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
