/*
 * Stand-in for the lorlatia framework's PDFBoxUtils, handing on to PDFBox: text and images
 * centred on the document's last page, their top margin and the image's size in millimetres,
 * the text size in points.
 */
package lorlatia.commons.utils

import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject

class PDFBoxUtils {

    static Float mmToPt(Number mm) {
        (mm * 72 / 25.4) as Float
    }

    static void writeCentered(PDPageContentStream stream, PDDocument doc, String text, Float size, Float marginTop) {
        PDRectangle box = lastPageBox(doc)
        PDType1Font font = PDType1Font.HELVETICA_BOLD
        Float textWidth = (font.getStringWidth(text) / 1000 * size) as Float
        stream.beginText()
        stream.setFont(font, size)
        stream.newLineAtOffset(((box.width - textWidth) / 2) as Float, (box.height - mmToPt(marginTop) - size) as Float)
        stream.showText(text)
        stream.endText()
    }

    static void imageCentered(PDPageContentStream stream, PDDocument doc, String pathname, Float width, Float height, Float marginTop) {
        PDRectangle box = lastPageBox(doc)
        PDImageXObject image = PDImageXObject.createFromFile(pathname, doc)
        Float w = mmToPt(width)
        Float h = mmToPt(height)
        stream.drawImage(image, ((box.width - w) / 2) as Float, (box.height - mmToPt(marginTop) - h) as Float, w, h)
    }

    private static PDRectangle lastPageBox(PDDocument doc) {
        doc.getPage(doc.numberOfPages - 1).mediaBox
    }
}
