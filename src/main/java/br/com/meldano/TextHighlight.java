/*
 * Adds a yellow highlight annotation over every stretch of page text that matches a regular
 * expression. initialize must be called before highlightDefault, which compiles the pattern and
 * runs the text stripper over the whole document. For each page the stripper then calls startPage,
 * writeString, the separator hooks and finally endPage. Those hooks build the page text alongside
 * a parallel list of character positions. endPage matches the pattern on that text and turns each
 * match into a rectangle on the in-memory page.
 */
package br.com.meldano;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.color.PDGamma;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;
import org.apache.pdfbox.util.PDFTextStripper;
import org.apache.pdfbox.util.TextPosition;

/**
 * Marca em amarelo, com anotacoes de destaque, o texto das paginas que casa com um regex.
 */
public class TextHighlight extends PDFTextStripper {

    private PDDocument document;
    private Pattern pattern;
    /**
     * Text of the current page, where index i matches entry i of pagePositions.
     */
    private final StringBuilder pageText = new StringBuilder();
    /**
     * Null entries stand for separators the stripper inserted, which have no place on the page.
     */
    private final List<TextPosition> pagePositions = new ArrayList<TextPosition>();

    public TextHighlight(String encoding) throws IOException {
        super(encoding);
    }

    public void initialize(PDDocument document) {
        this.document = document;
    }

    /**
     * Cada trecho que casa com o regex ganha um destaque amarelo sobre os seus caracteres.
     */
    public void highlightDefault(String regex) throws IOException {
        pattern = Pattern.compile(regex);
        getText(document);
    }

    @Override
    protected void startPage(PDPage page) throws IOException {
        pageText.setLength(0);
        pagePositions.clear();
        super.startPage(page);
    }

    @Override
    protected void writeString(String text, List<TextPosition> textPositions) throws IOException {
        // A position's character string can be longer than one char, so text is appended per
        // position instead of taking text, which keeps both lists the same length.
        for (TextPosition position : textPositions) {
            append(position.getCharacter(), position);
        }
        super.writeString(text, textPositions);
    }

    @Override
    protected void writeWordSeparator() throws IOException {
        append(getWordSeparator(), null);
        super.writeWordSeparator();
    }

    @Override
    protected void writeLineSeparator() throws IOException {
        append(getLineSeparator(), null);
        super.writeLineSeparator();
    }

    /**
     * Uma posicao por caractere, para que o indice do texto aponte para a sua posicao; os
     * separadores nao tem posicao.
     */
    private void append(String text, TextPosition position) {
        pageText.append(text);
        for (int i = 0; i < text.length(); i++) {
            pagePositions.add(position);
        }
    }

    @Override
    protected void endPage(PDPage page) throws IOException {
        // Text positions count y from the top of the page, and subtracting from the media box
        // height turns them into PDF coordinates whose origin is at the bottom.
        float height = page.findMediaBox().getHeight();
        Matcher m = pattern.matcher(pageText);
        while (m.find()) {
            // An empty match covers no characters and would give no box.
            if (m.end() == m.start()) {
                continue;
            }
            // The box starts inverted so the first non-null position sets every side; for two
            // characters at x 10 and 15, each 5 wide, the box runs from 10 to 20.
            float x1 = Float.MAX_VALUE, y1 = Float.MAX_VALUE, x2 = -Float.MAX_VALUE, y2 = -Float.MAX_VALUE;
            for (int i = m.start(); i < m.end(); i++) {
                TextPosition p = pagePositions.get(i);
                if (p != null) {
                    x1 = Math.min(x1, p.getXDirAdj());
                    x2 = Math.max(x2, p.getXDirAdj() + p.getWidthDirAdj());
                    y1 = Math.min(y1, height - p.getYDirAdj());
                    y2 = Math.max(y2, height - p.getYDirAdj() + p.getHeightDir());
                }
            }
            // The box is still inverted when the match holds only separators, so there is nothing
            // to draw.
            if (x1 > x2) {
                continue;
            }
            PDAnnotationTextMarkup markup = new PDAnnotationTextMarkup(PDAnnotationTextMarkup.SUB_TYPE_HIGHLIGHT);
            PDRectangle rect = new PDRectangle();
            rect.setLowerLeftX(x1);
            rect.setLowerLeftY(y1);
            rect.setUpperRightX(x2);
            rect.setUpperRightY(y2);
            markup.setRectangle(rect);
            // Quad points go top-left, top-right, bottom-left, bottom-right; a match over two
            // lines gets one box covering both.
            markup.setQuadPoints(new float[]{x1, y2, x2, y2, x1, y1, x2, y1});
            PDGamma yellow = new PDGamma();
            yellow.setR(1);
            yellow.setG(1);
            yellow.setB(0);
            markup.setColour(yellow);
            page.getAnnotations().add(markup);
        }
        super.endPage(page);
    }

}
