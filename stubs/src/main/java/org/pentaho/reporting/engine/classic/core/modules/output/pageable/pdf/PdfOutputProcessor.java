/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.modules.output.pageable.pdf;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.fontbox.ttf.TrueTypeCollection;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;
import org.pentaho.reporting.engine.classic.core.layout.output.OutputProcessor;
import org.pentaho.reporting.libraries.base.config.Configuration;
import org.pentaho.reporting.libraries.resourceloader.ResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the table as a PDF with PDFBox: A4 (landscape above six columns), equal column widths,
 * the header row repeated on each page, cell text cut to the column width. The font is the first
 * found of a few system fonts (CJK ones first), else Helvetica; characters the font lacks print
 * as "?".
 */
public class PdfOutputProcessor implements OutputProcessor {

    private static final Logger log = LoggerFactory.getLogger(PdfOutputProcessor.class);
    private static final String[] FONT_FILES = {
        "/usr/share/fonts/truetype/wqy/wqy-microhei.ttc",
        "/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc",
        "/usr/share/fonts/truetype/arphic/uming.ttc",
        "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf",
        "/usr/share/fonts/truetype/liberation/LiberationSans-Regular.ttf",
    };
    private static final float MARGIN = 36;
    private static final float FONT_SIZE = 9;
    private static final float LINE_HEIGHT = 14;
    private static final float PADDING = 2;

    private final Configuration configuration;
    private final OutputStream outputStream;
    private PDDocument document;
    private PDFont font;
    private final Map<Integer, Boolean> glyphs = new HashMap<>();
    private PDRectangle pageSize;
    private PDPageContentStream content;
    private String[] columnNames;
    private float columnWidth;
    private float y;
    private int pageCount;

    public PdfOutputProcessor(final Configuration configuration, final OutputStream outputStream,
                              final ResourceManager resourceManager) {
        // The resource manager argument is ignored, unlike the engine's PDF output, which loads
        // report resources through it; fonts come only from the fixed system paths above.
        this.configuration = configuration;
        this.outputStream = outputStream;
    }

    @Override
    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * The report's layout, styles and page definition are not used: every run prints a plain grid
     * of the query's columns and rows. The engine's real PDF output prints the report's laid-out
     * pages.
     */
    @Override
    public void processingStarted(final MasterReport report, final String[] columnNames) throws ReportProcessingException {
        this.columnNames = columnNames;
        this.document = new PDDocument();
        this.font = loadFont(document);
        this.pageSize = columnNames.length > 6
                ? new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth()) : PDRectangle.A4;
        this.columnWidth = (pageSize.getWidth() - 2 * MARGIN) / Math.max(1, columnNames.length);
        try {
            newPage();
        } catch (IOException e) {
            throw new ReportProcessingException("Failed to start the PDF", e);
        }
    }

    private static PDFont loadFont(final PDDocument document) {
        for (String path : FONT_FILES) {
            final File file = new File(path);
            if (!file.isFile()) {
                continue;
            }
            try {
                if (path.endsWith(".ttc")) {
                    final TrueTypeCollection collection = new TrueTypeCollection(file);
                    final PDFont[] first = new PDFont[1];
                    collection.processAllFonts(ttf -> {
                        if (first[0] == null) {
                            first[0] = PDType0Font.load(document, ttf, true);
                        }
                    });
                    if (first[0] != null) {
                        return first[0];
                    }
                } else {
                    return PDType0Font.load(document, file);
                }
            } catch (IOException e) {
                log.warn("Cannot load font {}", path, e);
            }
        }
        return PDType1Font.HELVETICA;
    }

    private void newPage() throws IOException {
        if (content != null) {
            content.close();
        }
        final PDPage page = new PDPage(pageSize);
        document.addPage(page);
        pageCount += 1;
        content = new PDPageContentStream(document, page);
        y = pageSize.getHeight() - MARGIN;
        writeLine(columnNames, true);
    }

    private void writeLine(final Object[] values, final boolean header) throws IOException {
        y -= LINE_HEIGHT;
        if (header) {
            content.setNonStrokingColor(0.85f, 0.85f, 0.85f);
            content.addRect(MARGIN, y - 3, pageSize.getWidth() - 2 * MARGIN, LINE_HEIGHT);
            content.fill();
            content.setNonStrokingColor(0f, 0f, 0f);
        }
        for (int c = 0; c < values.length; c++) {
            final String text = fit(values[c] == null ? "" : String.valueOf(values[c]));
            if (text.isEmpty()) {
                continue;
            }
            content.beginText();
            content.setFont(font, FONT_SIZE);
            content.newLineAtOffset(MARGIN + c * columnWidth + PADDING, y);
            content.showText(text);
            content.endText();
        }
    }

    /**
     * The text the font can show, cut to the column width.
     */
    private String fit(final String raw) throws IOException {
        final StringBuilder text = new StringBuilder();
        final float maxWidth = columnWidth - 2 * PADDING;
        for (int i = 0; i < raw.length(); ) {
            final int codePoint = raw.codePointAt(i);
            i += Character.charCount(codePoint);
            final String ch = Character.isISOControl(codePoint) ? " "
                    : canShow(codePoint) ? new String(Character.toChars(codePoint)) : "?";
            text.append(ch);
            if (font.getStringWidth(text.toString()) / 1000 * FONT_SIZE > maxWidth) {
                text.setLength(text.length() - ch.length());
                break;
            }
        }
        return text.toString();
    }

    private boolean canShow(final int codePoint) {
        return glyphs.computeIfAbsent(codePoint, cp -> {
            try {
                font.encode(new String(Character.toChars(cp)));
                return true;
            } catch (IllegalArgumentException | IOException e) {
                return false;
            }
        });
    }

    @Override
    public void processRow(final Object[] values) throws ReportProcessingException {
        try {
            if (y - LINE_HEIGHT < MARGIN) {
                newPage();
            }
            writeLine(values, false);
        } catch (IOException e) {
            throw new ReportProcessingException("Failed to write a PDF row", e);
        }
    }

    @Override
    public void processingFinished() throws ReportProcessingException {
        try {
            if (content != null) {
                content.close();
            }
            document.save(outputStream);
            outputStream.flush();
        } catch (IOException e) {
            throw new ReportProcessingException("Failed to write the PDF", e);
        } finally {
            try {
                document.close();
            } catch (IOException e) {
                // nothing left to release
            }
        }
    }

    @Override
    public int getPageCount() {
        return pageCount;
    }
}
