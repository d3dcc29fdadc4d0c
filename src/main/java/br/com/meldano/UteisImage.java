/*
 * Image utilities. They encode and decode PNG through ImageIO, draw QR codes with ZXing, measure
 * images with iText, resize and overlay them with Java2D, and turn PDF pages into PNGs with
 * PDFBox. File overloads read the bytes through UteisMetodos.toByte and pass them to the byte[]
 * versions. pdfToImage chains imageCalResolution, getImageScale and imageResize for each page.
 * Many methods report failure by returning null, false or -1, while overlayImage and getImageType
 * throw.
 */
package br.com.meldano;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.itextpdf.text.Image;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class UteisImage {

  /**
   * The image is encoded as PNG in memory and the bytes are wrapped in a stream. An IOException
   * from ImageIO gives null.
   */
  public static InputStream getImage(BufferedImage img) {

    try {
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      ImageIO.write(img, "png", os);
      return new ByteArrayInputStream(os.toByteArray());
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Decodes any format ImageIO can read and writes it again as PNG. For an unreadable stream
   * ImageIO.read returns null, the write then throws, and the catch-all returns null.
   */
  public static byte[] getImage(InputStream img) {

    try {
      BufferedImage originalImage = ImageIO.read(img);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ImageIO.write(originalImage, "png", baos);
      baos.flush();
      byte[] imageInByte = baos.toByteArray();
      baos.close();
      return imageInByte;
    } catch (Exception e) {
      return null;
    }
  }



  /**
   * The hints encode source as UTF-8, leave a quiet zone one module wide and use the lowest error
   * correction level, L. Any failure is printed and gives null.
   */
  public static byte[] getImageQRCode(String source, int size) {

    String fileType = "png";

    try {

      Map<EncodeHintType, Object> hintMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
      hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
      hintMap.put(EncodeHintType.MARGIN, 1);
      hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);

      QRCodeWriter qrCodeWriter = new QRCodeWriter();
      BitMatrix byteMatrix = qrCodeWriter.encode(source, BarcodeFormat.QR_CODE, size, size, hintMap);
      // The side length is read back from the matrix because ZXing makes the matrix larger than
      // size when the code needs more modules.
      int width = byteMatrix.getWidth();
      BufferedImage image = new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB);
      image.createGraphics();

      Graphics2D graphics = (Graphics2D) image.getGraphics();
      // A new TYPE_INT_RGB image starts out all black, so it is painted white before the modules
      // are drawn.
      graphics.setColor(Color.WHITE);
      graphics.fillRect(0, 0, width, width);
      graphics.setColor(Color.BLACK);

      // Each set module becomes one black pixel. The matrix is square, so one width bounds both
      // loops.
      for (int i = 0; i < width; i++) {
        for (int j = 0; j < width; j++) {
          if (byteMatrix.get(i, j)) {
            graphics.fillRect(i, j, 1, 1);
          }
        }
      }

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ImageIO.write(image, fileType, out);
      return out.toByteArray();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }

  }

  /**
   * Returns the render resolution at which the longer page side, at 72 points per inch, spans 29.7
   * * dpi / 2.54 pixels. Example: dpi 300 and a 612 x 792 crop box give 3507.87 * 72 / 792 =
   * 318.9, which rounds to 319.
   */
  public static int imageCalResolution(int dpi, float cropBoxWidth, float cropBoxHeight) {
    float maxPoints = Math.max(cropBoxWidth, cropBoxHeight);
    float pointForRequestedResolution = 29.7f * dpi / 2.54f;
    return Math.round(pointForRequestedResolution * 72 / maxPoints);
  }

  /**
   * Matching ignores case, and a null or empty name falls back to "rgb". Any other name throws
   * IllegalArgumentException.
   */
  public static int getImageType(String color) {
    int result;
    String currColor = ((color == null) || (color.length() <= 0)) ? "rgb" : color;

    if ("bilevel".equalsIgnoreCase(currColor)) {
      result = BufferedImage.TYPE_BYTE_BINARY;
    } else if ("indexed".equalsIgnoreCase(currColor)) {
      result = BufferedImage.TYPE_BYTE_INDEXED;
    } else if ("gray".equalsIgnoreCase(currColor)) {
      result = BufferedImage.TYPE_BYTE_GRAY;
    } else if ("rgb".equalsIgnoreCase(currColor)) {
      result = BufferedImage.TYPE_INT_RGB;
    } else if ("rgba".equalsIgnoreCase(currColor)) {
      result = BufferedImage.TYPE_INT_ARGB;
    } else {
      throw new IllegalArgumentException("Error: the number of bits per pixel must be 1, 8 or 24.");
    }

    return result;
  }

  public static float[] getImageScale(File fimg, float screeW, float screeH) {

    // A missing file gives null, not an exception.
    if (!fimg.exists()) {
      return null;
    }
    return getImageScale(UteisMetodos.toByte(fimg), screeW, screeH);
  }

  public static float[] getImageScale(byte[] img, float screeW, float screeH) {
    try {
      // iText parses the bytes only to read the pixel size. Any parse failure returns null.
      Image image = Image.getInstance(img);
      float width = image.getWidth();
      float height = image.getHeight();
      return getImageScale(width, height, screeW, screeH);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Fits the image in a screeW x screeH box and keeps its aspect ratio. A landscape image is
   * fitted to the box with its sides swapped, and a square counts as portrait. Example: 2000 x
   * 1000 in 1654 x 2339 gives min(2339/2000, 1654/1000) = 1.1695, so the result is 2339 x 1169.5.
   * The scale can be above 1, so small images grow.
   */
  public static float[] getImageScale(float width, float height, float screeW, float screeH) {

    boolean isLandscape = (width > height);
    float scalePortrait = Math.min(screeW / width, screeH / height);
    float scaleLandscape = Math.min(screeH / width, screeW / height);

    if (isLandscape) {
      return new float[] {width * scaleLandscape, height * scaleLandscape};
    } else {
      return new float[] {width * scalePortrait, height * scalePortrait};
    }

  }

  public static float[] getImageSize(File img) {
    return getImageSize(UteisMetodos.toByte(img));
  }

  public static float[] getImageSize(byte[] btyImg) {
    // If ImageIO cannot decode the bytes, read returns null, getWidth then throws, and the method
    // returns null.
    try {
      InputStream io = new ByteArrayInputStream(btyImg);
      BufferedImage imgA = ImageIO.read(io);
      float[] value = {imgA.getWidth(), imgA.getHeight()};
      io.close();
      return value;
    } catch (Exception e) {
      return null;
    }
  }

  public static float getImageWidth(File img) {
    return getImageWidth(UteisMetodos.toByte(img));
  }

  public static float getImageWidth(byte[] btyImg) {
    try {
      // When getImageSize returns null, the index throws NullPointerException, and the catch turns
      // it into -1.
      return getImageSize(btyImg)[0];
    } catch (Exception e) {
      return -1;
    }
  }

  public static float getImageHeight(File img) {
    return getImageHeight(UteisMetodos.toByte(img));
  }

  public static float getImageHeight(byte[] btyImg) {
    try {
      // Same as getImageWidth: unreadable data gives -1.
      return getImageSize(btyImg)[1];
    } catch (Exception e) {
      return -1;
    }
  }

  /**
   * Uses half the base image's height and width as top and left offsets and 0.4 as the overlay's
   * opacity.
   */
  public static boolean overlayImage(File imgOrg, File imgOverlay, File imgOut) throws Exception {
    // The base is decoded here only to get its size. The callee decodes it again.
    BufferedImage img1Buf = ImageIO.read(imgOrg);
    return overlayImage(imgOrg, imgOverlay, imgOut, (img1Buf.getHeight() / 2), (img1Buf.getWidth() / 2), 0.4f);
  }

  /**
   * Before compositing, imgOrg is overwritten on disk, stretched to the overlay's width if it is
   * narrower and to the overlay's height if it is not taller. Because the height test uses <=,
   * equal heights also rewrite the file as PNG.
   */
  public static boolean overlayImage(File imgOrg, File imgOverlay, File imgOut, int offTop, int offLeft, float alpha) throws Exception {
    if (imgOrg == null || !imgOrg.exists())
      throw new Exception("imgOrg null or not exists");
    if (imgOverlay == null || !imgOverlay.exists())
      throw new Exception("imgOverlay null or not exists");
    BufferedImage img1Buf = ImageIO.read(imgOrg);
    BufferedImage img2Buf = ImageIO.read(imgOverlay);

    if (img1Buf.getWidth() < img2Buf.getWidth()) {
      if (!imageResize(imgOrg, imgOrg, img2Buf.getWidth(), img1Buf.getHeight())) {
        throw new Exception("Img resolution is different");
      }
    }
    // Read again because the resize above may have replaced the file.
    img1Buf = ImageIO.read(imgOrg);

    if (img1Buf.getHeight() <= img2Buf.getHeight()) {
      if (!imageResize(imgOrg, imgOrg, img1Buf.getWidth(), img2Buf.getHeight())) {
        throw new Exception("Img resolution is different");
      }
      img1Buf = ImageIO.read(imgOrg);
    }

    int compositeRule = AlphaComposite.SRC_OVER;

    int imgW = img1Buf.getWidth();
    int imgH = img1Buf.getHeight();
    // An ARGB canvas keeps the alpha of the blended result.
    BufferedImage overlayBuf = new BufferedImage(imgW, imgH, BufferedImage.TYPE_INT_ARGB);

    Graphics2D gbi = overlayBuf.createGraphics();
    AlphaComposite ac = AlphaComposite.getInstance(compositeRule, alpha);
    // The base is drawn before the composite is set, so it stays fully opaque. The overlay is then
    // blended with SRC_OVER at alpha times its own opacity.
    gbi.drawImage(img1Buf, 0, 0, null);

    // overlay image 2
    gbi.setComposite(ac);
    gbi.drawImage(img2Buf, offLeft, offTop, null);
    gbi.setComposite(ac);

    imgOut.delete();
    imgOut.createNewFile();
    // The result is always PNG, whatever extension imgOut has.
    ImageIO.write(overlayBuf, "PNG", imgOut);
    gbi.dispose();

    return true;
  }

  /**
   * Stretches the image to exactly (int) w x (int) h without keeping the aspect ratio, and returns
   * PNG bytes. Null input or undecodable data returns null.
   */
  public static byte[] imageResize(byte[] img, float w, float h) {
    ByteArrayOutputStream out = null;
    try {
      if (img == null) {
        return null;
      }
      BufferedImage origImg = ImageIO.read(new ByteArrayInputStream(img));
      if (origImg == null) {
        return null;
      }
      // The BufferedImage constructor rejects TYPE_CUSTOM, so such images are drawn into ARGB
      // instead.
      int tipo = origImg.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : origImg.getType();
      BufferedImage buffResize = new BufferedImage((int) w, (int) h, tipo);
      Graphics2D g = buffResize.createGraphics();
      g.drawImage(origImg, 0, 0, (int) w, (int) h, null);
      g.dispose();

      out = new ByteArrayOutputStream();
      ImageIO.write(buffResize, "png", out);

      return out.toByteArray();
    } catch (IOException ex) {
      try {
        System.out.println("ERRO resizeImage");
        System.out.println(ex);
        if (out != null) {
          out.close();
        }
      } catch (IOException ex1) {

      }
      return null;
    }
  }

  /**
   * Works like the byte[] version but reads and writes files. It returns false when either file is
   * null, forg is missing or an IOException occurs. Undecodable input is turned into an
   * IOException, so it also gives false.
   */
  public static boolean imageResize(File forg, File fout, float w, float h) {
    if (forg == null || fout == null) {
      return false;
    }
    if (!forg.exists()) {
      return false;
    }
    FileOutputStream out = null;
    FileInputStream in = null;
    try {
      in = new FileInputStream(forg);
      BufferedImage origImg = ImageIO.read(in);
      if (origImg == null) {
        throw new IOException("BufferedImage null");
      }
      int tipo = origImg.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : origImg.getType();
      BufferedImage buffResize = new BufferedImage((int) w, (int) h, tipo);
      Graphics2D g = buffResize.createGraphics();
      g.drawImage(origImg, 0, 0, (int) w, (int) h, null);
      g.dispose();
      if (!fout.exists()) {
        fout.createNewFile();
      }

      // when resizing in place, write to a temporary file first and then replace the original
      if (fout.getPath().equals(forg.getPath())) {
        // The temporary file, named by a random long, sits in the output's own directory, so
        // renameTo only moves it inside that directory.
        File rd = new File(fout.getParentFile(), new Random().nextLong() + "");
        out = new FileOutputStream(rd);
        ImageIO.write(buffResize, "png", out);
        out.close();
        // The input stream is closed before the original is deleted, because an open stream can
        // block deletion on some platforms.
        in.close();
        fout.delete();
        rd.renameTo(fout);
        return true;
      } else {
        out = new FileOutputStream(fout);
        ImageIO.write(buffResize, "png", out);
        return true;
      }
    } catch (IOException ex) {
      System.out.println("ERRO resizeImage");
      System.out.println(ex);
      return false;
    } finally {
      // Both streams are closed again here. Closing a stream that is already closed is harmless.
      try {
        if (out != null) {
          out.close();
        }
        if (in != null) {
          in.close();
        }
      } catch (IOException ex) {

      }

    }
  }

  public static byte[][] pdfToImage(File pdfFile) {
    if (pdfFile == null || !pdfFile.exists()) {
      return null;
    }
    // try-with-resources closes the file stream whether rendering succeeds or fails.
    try (FileInputStream in = new FileInputStream(pdfFile)) {
      return pdfToImage(in);
    } catch (Exception e) {
      return null;
    }
  }

  public static byte[][] pdfToImage(InputStream pdfFile) {
    // A page limit of 0 means every page.
    return pdfToImage(pdfFile, 0);
  }

  public static byte[][] pdfToImage(InputStream pdfFile, int pages) {
    // A resolution of 0 means it is derived from the page size.
    return pdfToImage(pdfFile, pages, 0);
  }

  /**
   * Renders pages in order as RGB, encodes each as PNG, then resizes it to fit a 1654 x 2339 box
   * through getImageScale, with landscape pages fitted to the swapped box. A positive pages value
   * caps how many pages are rendered.
   */
  public static byte[][] pdfToImage(InputStream pdfFile, int pages, int resolution) {
    if (pdfFile == null) {
      return null;
    }
    try {
      List<byte[]> listByte = new ArrayList<byte[]>();
      PDDocument document = PDDocument.load(pdfFile);
      List<PDPage> list = (List<PDPage>) document.getDocumentCatalog().getAllPages();
      int pg = 1;
      for (PDPage page : list) {
        if (pages > 0 && pg > pages)
          break;
        // Only the first rendered page's crop box sets the resolution. After that it is no longer
        // 0 and is reused for every later page.
        if (resolution == 0) {
          PDRectangle cropBox = page.findCropBox();
          resolution = imageCalResolution(300, cropBox.getWidth(), cropBox.getHeight());
        }
        BufferedImage image = page.convertToImage(BufferedImage.TYPE_INT_RGB, resolution);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ImageIO.write(image, "png", output);
        float[] scale = getImageScale(output.toByteArray(), 1654, 2339);
        // If iText cannot read the rendered PNG, the page is kept at its rendered size.
        if (scale == null) {
          listByte.add(output.toByteArray());
          continue;
        }
        float w = scale[0];
        float h = scale[1];

        byte[] btyResize = imageResize(output.toByteArray(), w, h);
        listByte.add(btyResize);
        pg++;

      }
      document.close();
      // The caller's stream is closed here as well.
      pdfFile.close();
      // Returns one PNG byte array per rendered page, in page order.
      return listByte.toArray(new byte[listByte.size()][]);
    } catch (IOException ex) {
      ex.printStackTrace();
      return null;
    }

  }

  public static byte[] cropImage(byte[] img, int x, int y, int w, int h) {
    try {

      BufferedImage buff = ImageIO.read(new ByteArrayInputStream(img));
      // The region must lie inside the image. Otherwise getSubimage throws RasterFormatException,
      // which is not an IOException, so it propagates to the caller.
      BufferedImage subImage = buff.getSubimage(x, y, w, h);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ImageIO.write(subImage, "png", baos);
      return baos.toByteArray();
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }

  }

}
