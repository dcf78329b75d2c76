/*
 * Manages printing agents through modal screens: a filterable list, a shared create/edit form, and
 * delete and synchronize actions. Each action hands persistence to printingAgentService and
 * reopens the agent list on success or shows errors. No agent's API key is read from the agent
 * itself; it is looked up from the user whose username the agent carries.
 */
package lorlatia.printing

import lorlatia.elements.ElementsController
import lorlatia.elements.components.TableRow
import lorlatia.elements.contents.ContentCreate
import lorlatia.elements.contents.ContentEdit
import lorlatia.elements.contents.ContentTable
import lorlatia.elements.controls.TextField
import lorlatia.elements.style.TextDefault
import lorlatia.security.SecurityService
import grails.plugin.springsecurity.annotation.Secured

@Secured(['ROLE_PRINTING'])
class PrintingAgentController implements ElementsController {

    SecurityService securityService
    PrintingAgentService printingAgentService

    /**
     * The table's close button leads back to the printer list.
     */
    def index() {
        def c = createContent (ContentTable)
        c.header.addCloseButton(controller: 'printingPrinter', action: 'index')
        c.table.with {
            filters.with {
                addField(class: TextField, id: 'find', label: TextDefault.FIND, cols: 12)
            }
            sortable = ['name': 'asc']
            columns = ['name', 'apiKey', 'dateAcknowledged']
            // A row's apiKey comes from the matching user, so it is null when no user has that
            // username.
            body.eachRow { TableRow row, Map values ->
                values.apiKey = securityService.getUserByUsername (values.username)?.apiKey  
                row.cells.apiKey.tag = true
                // Only agents that have acknowledged can be synchronized
                if(values.dateAcknowledged) row.actions.addAction(action: 'onSynchronize', icon: 'fa-cloud-arrow-down', confirmMessage: 'printingAgent.onSynchronize.message')              
            }
        }
        // The same filter values go to both list and count, so the pagination total matches the
        // filtered rows.
        def filters = c.table.filterParams
        c.table.body = printingAgentService.list (filters, params)
        c.table.paginate = printingAgentService.count (filters)
        display (content: c, modal: true, wide: true, closeButton: false)
    }

    /**
     * With no agent the form is a create form; with an agent it becomes an edit form prefilled
     * from it.
     */
    private def buildForm (TPrintingAgent obj = null) {
        def c = obj? createContent (ContentEdit): createContent (ContentCreate)
        c.header.addBackButton(action: 'index')
        c.form.with {
            validate = TPrintingAgent
            addField(class: TextField, id: 'name')
            // The key field is read-only and only shown when editing, since a new agent has no
            // user to look up yet.
            addField(class: TextField, id: 'apiKey', readonly: true).display = obj
        }      
        if(obj) {                   
            c.form.values = obj
            c.form['apiKey'].value = securityService.getUserByUsername (obj.username)?.apiKey                
        } 
        return c
    }

    def create() {
        def c = buildForm()
        display (content: c, modal: true, closeButton: false)
    }

    def onCreate() {
        def obj = printingAgentService.create (params)
        // Validation failures go back to the open form; success reopens the list.
        if (obj.hasErrors()) {  
            display (errors: obj)
        } else {
            display (action: 'index', modal: true)
        }
    }

    def edit() {
        def obj = printingAgentService.get (params.id)
        def c = buildForm(obj)
        display (content: c, modal: true, closeButton: false)
    }

    def onEdit() {
        def obj = printingAgentService.update (params)
        if (obj.hasErrors()) {  
            display (errors: obj)
        } else {
            display (action: 'index', modal: true)
        }
    }

    def onDelete() {
        try {    	
            printingAgentService.delete (params.id)
            display (action: 'index', modal: true)
        } catch (Exception e) {
            display (exception: e)
        }
    }

    def onSynchronize() {
        printingAgentService.synchronize (params.id, true) 
        // After synchronizing, the printer list opens, not the agent list.
        display (controller: 'printingPrinter', action: 'index')
    }

}
