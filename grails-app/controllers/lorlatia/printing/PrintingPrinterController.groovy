/*
 * Lists the printers that the printing agents report, through a modal screen with a find filter.
 * A row opens its printer's print queue; the printer's queue can be emptied and the printer
 * deleted, each handed to the printing services, after which the printer list opens again.
 */
package lorlatia.printing

import lorlatia.elements.ElementsController
import lorlatia.elements.components.TableRow
import lorlatia.elements.contents.ContentTable
import lorlatia.elements.controls.TextField
import lorlatia.elements.style.TextDefault
import grails.plugin.springsecurity.annotation.Secured

@Secured(['ROLE_PRINTING'])
class PrintingPrinterController implements ElementsController {

    PrintingPrinterService printingPrinterService
    PrintingPrintService printingPrintService

    /**
     * Printers are created by the agents' sync, so there is no next button to create one.
     */
    def index() {
        def c = createContent (ContentTable)
        c.header.removeNextButton()
        c.table.with {
            filters.with {
                addField(class: TextField, id: 'find', label: TextDefault.FIND, cols: 12)
            }
            actionbar.addAction(controller: 'printingAgent', action: 'index', icon: 'fa-desktop', text: 'printingAgent.index')
            actions.removeDefaultAction()
            sortable = ['name': 'asc']
            columns = ['name', 'description', 'printingAgent', 'roleGroup', 'defaultPrinter', 'enabled', 'online', 'dateConnected']
            // A row opens its printer's print queue.
            body.eachRow { TableRow row, Map values ->
                row.actions.addDefaultAction(controller: 'printingQueue', action: 'index', icon: 'fa-list', params: [printerId: values.id])
            }
        }
        def filters = c.table.filterParams
        c.table.body = printingPrinterService.list (filters, params)
        c.table.paginate = printingPrinterService.count (filters)
        display (content: c, modal: true, wide: true, closeButton: false)
    }

    def onEmptyQueue() {
        try {
            printingPrintService.emptyPrintQueue (params.id)
            display (action: 'index', modal: true)
        } catch (Exception e) {
            display (exception: e)
        }
    }

    def onDelete() {
        try {
            printingPrinterService.delete (params.id)
            display (action: 'index', modal: true)
        } catch (Exception e) {
            display (exception: e)
        }
    }

}
