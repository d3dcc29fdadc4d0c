/*
 * Checks UteisImage on images built in memory: PNG re-encoding, QR codes, size reading, scaling,
 * resizing, cropping and overlaying. image paints a solid colour with a blue top-left quarter and
 * encodes it, so tests can tell where a pixel came from. read decodes bytes back into an image,
 * and isPng checks the PNG signature. Files go to the working directory or to a temp directory
 * inside it.
 */
package br.com.meldano;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class UteisImageTest {

    /**
     * The blue quarter covers x below w/2 and y below h/2; for a 40x20 image that is 0..19 by
     * 0..9.
     */
    static byte[] image(String format, int w, int h, Color color) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.BLUE);
        g.fillRect(0, 0, w / 2, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    static BufferedImage read(byte[] bty) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(bty));
    }

    private static boolean isPng(byte[] bty) {
        // Bytes 1 to 3 of a PNG file are the letters PNG, after a leading non-ASCII byte.
        return bty[1] == 'P' && bty[2] == 'N' && bty[3] == 'G';
    }

    @Test
    void reencodesAsPng() throws Exception {
        // A JPEG goes in and PNG bytes come out with the width kept; non-image bytes give null
        // rather than an exception.
        byte[] png = UteisImage.getImage(new ByteArrayInputStream(image("jpg", 40, 20, Color.RED)));
        assertTrue(isPng(png));
        assertEquals(40, read(png).getWidth());
        assertTrue(isPng(UteisImage.getImage(read(png)).readAllBytes()));
        assertNull(UteisImage.getImage(new ByteArrayInputStream("texto".getBytes())));
    }

    @Test
    void drawsQrCode() throws Exception {
        BufferedImage qr = read(UteisImage.getImageQRCode("https://meldano.example/ç", 120));
        assertEquals(120, qr.getWidth());
        int black = 0;
        for (int x = 0; x < qr.getWidth(); x++) {
            // Counts black modules along the middle row; more than ten shows a code was drawn, and
            // the white corner shows a light margin around it.
            black += qr.getRGB(x, qr.getHeight() / 2) == Color.BLACK.getRGB() ? 1 : 0;
        }
        assertTrue(black > 10);
        assertEquals(Color.WHITE.getRGB(), qr.getRGB(0, 0));
    }

    @Test
    void readsSizesAndScales() throws Exception {
        File f = new File("size.png");
        Files.write(f.toPath(), image("png", 40, 20, Color.RED));
        // The size comes back as a float pair, width then height; unreadable bytes give -1 for the
        // width.
        assertArrayEquals(new float[]{40, 20}, UteisImage.getImageSize(f));
        assertEquals(40, UteisImage.getImageWidth(f));
        assertEquals(20, UteisImage.getImageHeight(f));
        assertEquals(-1, UteisImage.getImageWidth("x".getBytes()));
        // The longer side is set to the larger bound and the other side keeps the ratio: 2000x1000
        // becomes 2339 by 2339*1000/2000 = 1169.5, and the portrait case swaps the two.
        assertArrayEquals(new float[]{2339, 1169.5f}, UteisImage.getImageScale(2000, 1000, 1654, 2339));
        assertArrayEquals(new float[]{1169.5f, 2339}, UteisImage.getImageScale(1000, 2000, 1654, 2339));
        // The same rule applies to a file: 40x20 with bounds 100 and 200 gives 200 by 100; a
        // missing file gives null.
        assertArrayEquals(new float[]{200, 100}, UteisImage.getImageScale(f, 100, 200));
        assertNull(UteisImage.getImageScale(new File("none.png"), 1, 1));
        assertEquals(300, UteisImage.imageCalResolution(300, 595, 842));
    }

    @Test
    void resizesBytesAndFilesInPlace() throws Exception {
        // Fractional sizes are truncated: a height of 10.7 yields 10 pixels.
        assertArrayEquals(new float[]{50, 10}, UteisImage.getImageSize(UteisImage.imageResize(image("jpg", 40, 20, Color.RED), 50, 10.7f)));
        assertNull(UteisImage.imageResize(null, 1, 1));

        File dir = Files.createTempDirectory(new File(".").toPath(), "img").toFile();
        File f = new File(dir, "in.png");
        Files.write(f.toPath(), image("png", 40, 20, Color.RED));
        // Source and target can be the same file; the single entry left in the directory shows no
        // side file remains.
        assertTrue(UteisImage.imageResize(f, f, 30, 10));
        assertArrayEquals(new float[]{30, 10}, UteisImage.getImageSize(f));
        assertEquals(1, dir.list().length);
        File out = new File(dir, "out.png");
        assertTrue(UteisImage.imageResize(f, out, 8, 6));
        assertArrayEquals(new float[]{8, 6}, UteisImage.getImageSize(out));
        // A missing source makes it return false instead of throwing.
        assertTrue(!UteisImage.imageResize(new File(dir, "none.png"), out, 1, 1));
    }

    @Test
    void cropsAndOverlays() throws Exception {
        // The crop starts at (20, 10) with width 10, outside the blue quarter of 0..19 by 0..9, so
        // its first pixel is red.
        BufferedImage crop = read(UteisImage.cropImage(image("png", 40, 20, Color.RED), 20, 10, 10, 5));
        assertEquals(10, crop.getWidth());
        assertEquals(Color.RED.getRGB(), crop.getRGB(0, 0));

        File org = new File("org.png");
        File over = new File("over.png");
        File out = new File("overlay.png");
        Files.write(org.toPath(), image("png", 40, 20, Color.RED));
        Files.write(over.toPath(), image("png", 10, 10, Color.GREEN));
        assertTrue(UteisImage.overlayImage(org, over, out));
        BufferedImage img = ImageIO.read(out);
        assertEquals(40, img.getWidth());
        // The base's far corner keeps its red, while the pixel at (25, 15) mixes red and green
        // with no blue, so the overlay is blended rather than pasted.
        assertEquals(Color.RED.getRGB(), img.getRGB(39, 19));
        Color mix = new Color(img.getRGB(25, 15));
        assertTrue(mix.getRed() > 100 && mix.getGreen() > 50 && mix.getBlue() == 0, mix.toString());
        // With an explicit position and a missing overlay file it throws, unlike the file methods
        // that return a boolean.
        assertThrows(Exception.class, () -> UteisImage.overlayImage(org, new File("none.png"), out, 0, 0, 1));

        // a taller overlay stretches the base to its height and shows whole
        Files.write(org.toPath(), image("png", 30, 12, Color.RED));
        Files.write(over.toPath(), image("png", 10, 20, Color.GREEN));
        assertTrue(UteisImage.overlayImage(org, over, out, 0, 0, 1));
        assertEquals(20, ImageIO.read(out).getHeight());
    }

}
