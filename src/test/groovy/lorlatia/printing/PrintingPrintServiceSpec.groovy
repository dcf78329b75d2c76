/*
 * Drives the print service the way another module would, inside a test user's tenant, then checks
 * the queued jobs, their files in the queue folder and a generated test page. A print to the
 * default printer fails while the tenant has no printer. Once a printer of the users group exists,
 * the same call queues a job on it.
 */
package lorlatia.printing

import lorlatia.commons.utils.PDFBoxUtils
import lorlatia.exceptions.LorlatiaException
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.text.PDFTextStripper

import static lorlatia.printing.PrintingPrintType.NICE_LABEL
import static lorlatia.printing.PrintingPrintType.PDF

class PrintingPrintServiceSpec extends RunningApplicationSpec {

    void "another module queues NiceLabel, PDF and test page jobs, to a printer or to the user's default printer"() {
        given: 'bob, whose tenant has no printer yet'
        PrintingPrintService printService = context.getBean(PrintingPrintService)
        File moved = File.createTempFile('invoice', '.pdf'), copied = File.createTempFile('copy', '.pdf'), toDefault = File.createTempFile('delivery', '.pdf')

        when:
        asUser('bob') { printService.printPdf(toDefault.path) }

        then:
        thrown(LorlatiaException)

        when: 'a label printer of the users group, turned a quarter'
        TPrintingPrinter printer = asUser('bob') {
            TPrintingAgent agent = context.getBean(PrintingAgentService).create(name: 'Shop Service')
            context.getBean(PrintingPrinterService).create(name: 'Label', printingAgent: agent.id, roleGroup: 'users', width: 100, height: 50, rotation: 90)
        }
        String dir = asUser('bob') {
            // The closure lowercases each record before it is written, so the CSV holds 'a1', and
            // the header keeps the column order given.
            printService.printWithNiceLabel(printer.id, [[code: 'A1', address: 'Main St']], ['code', 'address'], 'parcel', 2) { it.code = it.code.toLowerCase() }
            // Six print calls yield five jobs, so an empty record list queues nothing.
            printService.printWithNiceLabel(printer.id, [], ['code'], 'nothing', 1)
            printService.printPdf(printer.id, moved.path, 3)
            // The false argument copies instead of moving, so this source file stays, while the
            // moved file and the default-printer file leave their folder.
            printService.printPdf(printer.id, copied.path, 1, false)
            printService.printPdf(toDefault.path)
            printService.printTestPage(printer.id)
            printService.printQueueDirectory
        }
        List<TPrintingPrint> jobs = asUser('bob') { printService.list(printer: printer.id) }

        then:
        jobs*.type == [NICE_LABEL, PDF, PDF, PDF, PDF]
        jobs*.quantity == [2, 3, 1, 1, 1]
        jobs[0].template == 'parcel.nlbl'
        new File(dir + jobs[0].filename).readLines() == ['code,address', 'a1,Main St']
        jobs[1..3]*.filename == [moved.name, copied.name, toDefault.name]
        !moved.exists() && copied.exists() && !toDefault.exists()
        jobs.every { new File(dir + it.filename).exists() }

        and: 'the test page has the printer turned size'
        // A 100 by 50 mm printer with rotation 90 gives a page of mmToPt(50) by mmToPt(100), with
        // its page rotation also set to 90.
        PDDocument.load(new File(dir + jobs[4].filename)).withCloseable { PDDocument doc ->
            assert [doc.getPage(0).mediaBox.width, doc.getPage(0).mediaBox.height] == [PDFBoxUtils.mmToPt(50), PDFBoxUtils.mmToPt(100)]
            assert doc.getPage(0).rotation == 90
            new PDFTextStripper().getText(doc).replaceAll(/\s/, '').contains('TestPage')
        }
    }
}
