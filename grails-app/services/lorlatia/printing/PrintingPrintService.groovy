/*
 * Queues print jobs for label printers and hands them to printing agents. Each job is a
 * TPrintingPrint record naming a file in the tenant's public 'print/' directory: NiceLabel jobs
 * write a CSV there, PDF jobs move or copy an existing file there, and the test page renders its
 * own PDF there first. Agents poll getPrintQueue for unprinted jobs grouped by printer. Deleting a
 * job removes its file and then its record, so record and file leave the queue together.
 */
package lorlatia.printing

import lorlatia.commons.importexport.ExportUtils
import lorlatia.commons.utils.FileUtils
import lorlatia.commons.utils.PDFBoxUtils
import lorlatia.core.LinkGeneratorAware
import lorlatia.exceptions.ArgsException
import lorlatia.tenants.TenantService

import grails.gorm.DetachedCriteria
import grails.gorm.multitenancy.CurrentTenant

import java.awt.Color

import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle

@CurrentTenant
class PrintingPrintService implements LinkGeneratorAware {

    TenantService tenantService
    PrintingPrinterService printingPrinterService

    /**
     * Does nothing for a null or empty recordset. The CSV is named from the template plus a
     * timestamp, and the job stores '.nlbl' appended to the template, so the agent gets both the
     * data file and the label layout.
     */
    void printWithNiceLabel(Serializable printerId, List recordset, List columns, String template, Integer quantity, Closure exporter = {}) {
        if (recordset) {
            String filename = template + FileUtils.getFilenameTimestamp('yyyyMMddHHmmss') + '.csv'
            ExportUtils.toCsv(printQueueDirectory + filename, recordset, columns, [:]) { Map record ->
                exporter.call(record)
            }
            create(failOnError:true
                , quantity:quantity
                , type:PrintingPrintType.NICE_LABEL
                , printer:printerId
                , filename:filename
                , template:template + '.nlbl'
                , printed:false)
        }
    }

    /**
     * The file is moved by default, or copied when moveToPrintQueue is false. Only the bare file
     * name is stored, so the agent resolves it against the queue directory.
     */
    void printPdf(Serializable printerId, String pathname, Integer quantity = 1, Boolean moveToPrintQueue = true) {
        if (moveToPrintQueue) {
            FileUtils.moveFileToDirectory(pathname, printQueueDirectory)
        } else {
            FileUtils.copyFileToDirectory(pathname, printQueueDirectory)
        }
        String filename = FileUtils.stripFilename(pathname)
        create(failOnError:true
            , quantity:quantity
            , type:PrintingPrintType.PDF
            , printer:printerId
            , filename:filename
            , printed:false)
    }

    /**
     * Sends to the default printer and relies on the overload's default, so the file is moved out
     * of its original location.
     */
    void printPdf(String pathname, Integer quantity = 1) {
        TPrintingPrinter printer = printingPrinterService.defaultPrinter
        printPdf(printer.id, pathname, quantity)
    }

    /**
     * Only enabled printers of this agent that have at least one unprinted job appear. Each is
     * sent as a map with its page geometry and a queue of plain maps, with the type converted to
     * its String form.
     */
    List getPrintQueue(TPrintingAgent printingAgent) {
        List printerList = []
        for (TPrintingPrinter printer in printingPrinterService.list([printingAgent:printingAgent.id, enabled:true])) {
            def prints = list([printer:printer.id, printed:false])
            if (prints) {
                def queue = []
                for (print in prints) {
                    queue.add([id:print.id, quantity:print.quantity, type:print.type as String, filename:print.filename, template:print.template])
                }
                printerList.add([name:printer.name, width:printer.width, height:printer.height
                    , leftMargin:printer.leftMargin, topMargin:printer.topMargin, orientation:printer.orientation, queue:queue])
            }
        }
        printerList
    }

    /**
     * Returns the PDF path whether or not it is queued. With print true the file is moved into the
     * queue it was already written to.
     */
    String printTestPage(Serializable printerId, Boolean print = true) {
        String filename = "test-page-${FileUtils.getFilenameTimestamp('yyMMddHHmmss')}.pdf"
        String pathname = printQueueDirectory + filename
        TPrintingPrinter printer = printingPrinterService.get(printerId)
        PDDocument doc = new PDDocument()
        PDPage page = createPdfPage(printer)
        doc.addPage(page)
        PDPageContentStream stream = new PDPageContentStream(doc, page)
        stream.setNonStrokingColor(Color.BLACK)
        // The media box is in points and already has width and height swapped for 90 or 270 degree
        // printers by createPdfPage.
        Float width = page.mediaBox.width
        Float height = page.mediaBox.height
        //border
        Float mmRect = PDFBoxUtils.mmToPt(2)
        Float xRect = width - mmRect
        Float yRect = height - mmRect
        stream.addRect(0, 0, mmRect, mmRect)
        stream.addRect(0, yRect, mmRect, mmRect)
        stream.addRect(xRect, yRect, mmRect, mmRect)
        stream.addRect(xRect, 0, mmRect, mmRect)
        Float mmLine = PDFBoxUtils.mmToPt(1)
        Float xLine = width - mmLine
        Float yLine = height - mmLine
        stream.addRect(0, 0, mmLine, height) // left
        stream.addRect(0, yLine, width, mmLine) // top
        stream.addRect(xLine, 0, mmLine, height) // right
        stream.addRect(0, 0, width, mmLine) // bottom
        //cross
        Float wCross = width / 2
        Float hCross = height / 2
        Float mmCross = mmLine / 2
        Float xvCross = wCross - mmCross
        Float xhCross = width / 4
        Float yvCross = height / 4
        Float yhCross = hCross - mmCross
        stream.addRect(xvCross, yvCross, mmLine, hCross)
        stream.addRect(xhCross, yhCross, wCross, mmLine)
        // A single fill paints every rectangle added above.
        stream.fill()
        //test strings
        Float cs  = calcSize(width)
        Float size1 = 24 / cs
        Float size2 = 16 / cs
        Float margin1 = 10 / cs
        Float margin2 = 25 / cs
        Float margin3 = 40 / cs
        PDFBoxUtils.writeCentered(stream, doc, 'Test Page', size1, margin1)
        PDFBoxUtils.imageCentered(stream, doc, tenantService.publicDir + 'brand/appicon.png', size2, size2, margin2)
        PDFBoxUtils.writeCentered(stream, doc, 'www.label-printing.example', size2, margin3)
        stream.close()
        doc.save(pathname)
        doc.close()
        if (print) {
            printPdf(printer.id, pathname)
        }
        pathname
    }

    /**
     * Printer sizes are millimetres, converted to points here. If neither the given printer nor a
     * default printer exists, the PrintUtils defaults apply. Rotation is set on the page only when
     * it is non-zero.
     */
    PDPage createPdfPage(TPrintingPrinter printer = null) {
        Float width = PrintUtils.DEFAULT_WIDTH
        Float height = PrintUtils.DEFAULT_HEIGHT
        Integer rotation = PrintUtils.DEFAULT_ROTATION
        if (!printer) {
            printer = printingPrinterService.defaultPrinter
        }
        if (printer) {
            rotation = printer.rotation
            if (rotation in [90, 270]) {
                width = printer.height
                height = printer.width
            } else {
                width = printer.width
                height = printer.height
            }
        }
        PDPage page = new PDPage(new PDRectangle(PDFBoxUtils.mmToPt(width), PDFBoxUtils.mmToPt(height)))
        if (rotation) {
            page.setRotation(rotation)
        }
        page
    }

    // Scale factor for text sizes, derived from the page width
    private static Float calcSize(Float x) {
        // A zero width returns 1 to avoid dividing by zero. For a 100 mm page, about 283.46 pt:
        // 283.46^0.638 ≈ 36.7, 30.4/36.7×2.8 ≈ 2.32, rounded to one decimal gives 2.3, so 24 pt
        // text becomes about 10.4 pt.
        if (x == 0) {
            return 1
        } else {
            return Math.round(30.4 / Math.pow(x, 0.638) * 2.8 * 10) / 10
        }
    }

    /**
     * The trailing slash lets callers append a file name directly.
     */
    String getPrintQueueDirectory() {
        tenantService.getPublicDir() + 'print/'
    }

    @Deprecated
    String getPrintDirectory() {
        return getPrintQueueDirectory()
    }

    /**
     * Each non-null filter adds an AND condition. printed:false is kept because only null is
     * skipped.
     */
    private DetachedCriteria<TPrintingPrint> buildQuery(Map filters) {
        def query = TPrintingPrint.where{}
        if (filters.id != null) {
            query = query.where {id == filters.id}
        }
        if (filters.printer != null) {
            query = query.where {printer.id == filters.printer}
        }
        if (filters.printed != null) {
            query = query.where {printed == filters.printed}
        }
        return query
    }

    TPrintingPrint get(Serializable id) {
        Map fetch = [printer:'join']
        return buildQuery([id:id]).get(fetch:fetch)
    }

    /**
     * Writes the default sort and a printer join into the caller's params map.
     */
    List<TPrintingPrint> list(Map filters = [:], Map params = [:]) {
        if (!params.sort) {
            params.sort = 'id'
        }
        params.fetch = [printer:'join']
        def query = buildQuery(filters)
        return query.list(params)
    }

    Integer count(Map filters = [:]) {
        def query = buildQuery(filters)
        return query.count()
    }

    /**
     * Unless failOnError is given, a failed validation returns the unsaved object instead of
     * throwing.
     */
    TPrintingPrint create(Map args = [:]) {
        if (args.failOnError == null) {
            args.failOnError = false
        }
        TPrintingPrint obj = new TPrintingPrint(args)
        obj.save flush:true, failOnError:args.failOnError
        return obj
    }

    /**
     * Throws through ArgsException when args has no id. Properties are bound from the whole args
     * map before saving.
     */
    TPrintingPrint update(Map args = [:]) {
        Serializable id = ArgsException.requireArgument(args, 'id')
        if (args.failOnError == null) {
            args.failOnError = false
        }
        TPrintingPrint obj = get(id)
        obj.properties = args
        obj.save flush:true, failOnError:args.failOnError
        return obj
    }

    /**
     * The file is deleted before the record, and the record delete always throws on failure.
     */
    void delete(Serializable id) {
        TPrintingPrint obj = get(id)
        FileUtils.deleteFile(printQueueDirectory + obj.filename)
        obj.delete flush:true, failOnError:true
    }

    /**
     * Removes every job of the printer, printed or not, with its file, one delete per job.
     */
    void emptyPrintQueue(Serializable printerId) {
        def prints = list([printer:printerId])
        if (prints) {
            for (print in prints) {
                delete(print.id)
            }
        }
    }
}
