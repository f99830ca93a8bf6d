// Stand-in for the app's backend (tests and the start command): the documents it makes from the state
// (receipts, statements, reports) as one-page-per-40-lines PDFs (PDFBox), kept in State.documentos and
// served by Backend at GET documentos/<name> on the replacement's own address.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

public final class Documento {

    private Documento() {
    }

    /** A PDF with the title in bold and then the lines. */
    public static byte[] pdf(String titulo, List<String> lineas) {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDType1Font bold = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
            PDType1Font plain = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            int i = 0;
            do {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
                    text.beginText();
                    text.newLineAtOffset(50, 740);
                    text.setFont(bold, 14);
                    text.showText(titulo);
                    text.setFont(plain, 11);
                    for (int n = 0; n < 40 && i < lineas.size(); n++, i++) {
                        text.newLineAtOffset(0, -16);
                        text.showText(lineas.get(i));
                    }
                    text.endText();
                }
            } while (i < lineas.size());
            doc.save(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + titulo, e);
        }
    }

    /** Keeps the document in the state and returns the address the replacement serves it at. */
    public static String publicar(Request req, String nombre, byte[] contenido) {
        req.state.documentos.put(nombre, contenido);
        return req.base + "documentos/" + nombre;
    }

    /** A receipt image (PNG, drawn with the JDK's java.awt): the title in bold and then the lines. */
    public static byte[] png(String titulo, List<String> lineas) {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(420, 60 + 22 * lineas.size(),
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(java.awt.Color.BLACK);
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 16));
        g.drawString(titulo, 16, 30);
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 14));
        for (int i = 0; i < lineas.size(); i++) g.drawString(lineas.get(i), 16, 58 + 22 * i);
        g.dispose();
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            javax.imageio.ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("cannot draw " + titulo, e);
        }
    }
}
