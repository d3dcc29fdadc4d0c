/*
 * Runs the date, mask, QR image, PDF and password-zip helpers once each on values it builds
 * itself, and prints each result to standard output. The zip steps have to run in order inside one
 * temporary directory.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import br.com.meldano.Regex;
import br.com.meldano.UteisDate;
import br.com.meldano.UteisImage;
import br.com.meldano.UteisPDF;
import br.com.meldano.UteisZip;

/**
 * Calls a few of the library's jobs on data it makes and prints what came back.
 */
public class Exemplo {

    public static void main(String[] args) throws Exception {
        System.out.println("Data: " + UteisDate.convertDate(new Date(), UteisDate.FormatData.DATA_ESCRITO));

        String mask = "###.###.###-##";
        // The mask becomes a group regex and a matching replacement, so the eleven digits come out
        // split by the mask's dots and dash.
        System.out.println("CPF: " + "12345678901".replaceAll(Regex.getRegexGroup(mask), Regex.getReplacementRegex(mask)));

        float[] size = UteisImage.getImageSize(UteisImage.getImageQRCode("meldano", 200));
        System.out.println("QR code: " + (int) size[0] + "x" + (int) size[1]);

        byte[] pdf = UteisPDF.addText("Ola, meldano", null);
        System.out.println("PDF: " + pdf.length + " bytes, texto: " + UteisPDF.getText(new java.io.ByteArrayInputStream(pdf)));

        File dir = Files.createTempDirectory("exemplo").toFile();
        File txt = new File(dir, "nota.txt");
        Files.write(txt.toPath(), "conteudo secreto".getBytes());
        File zip = new File(dir, "nota.zip");
        UteisZip.zipFile(txt, zip, "senha");
        // Extraction goes to a saida folder inside the same temporary directory, and the next line
        // reads nota.txt there, so the entry keeps the plain file name.
        UteisZip.unZipFile(zip, dir + "/saida", "senha");
        System.out.println("ZIP com senha: " + zip.length() + " bytes, extraido: " + new String(Files.readAllBytes(new File(dir, "saida/nota.txt").toPath())));
    }

}
