/*
 * Serves a printer's print queue in two ways: as a modal table for users with ROLE_PRINTING, and
 * as a JSON API that printing agents call with an Auth-Token header. index builds the table,
 * filtered by printer and printed state. Its row actions call back into viewPrint and
 * onTogglePrinted. get maps the token to a user, switches to that user's tenant, and then does one
 * of three things: records a print result, syncs the agent's printers, or returns the pending
 * queue. downloadResource gives agents files from the tenant's public directory.
 */
package lorlatia.printing

import lorlatia.commons.utils.RestUtils
import lorlatia.elements.ElementsController
import lorlatia.elements.components.TableRow
import lorlatia.elements.contents.ContentTable
import lorlatia.elements.controls.Select
import lorlatia.elements.style.TextDefault
import lorlatia.security.SecurityService
import lorlatia.security.TUser
import lorlatia.tenants.TenantService
import grails.converters.JSON
import grails.plugin.springsecurity.annotation.Secured

/**
 * The class-level role covers the table actions, while the two API actions below allow anonymous
 * access and check the Auth-Token header themselves.
 */
@Secured('ROLE_PRINTING')
class PrintingQueueController implements ElementsController {

	TenantService tenantService
	SecurityService securityService
	PrintingAgentService printingAgentService
	PrintingPrinterService printingPrinterService
	PrintingPrintService printingPrintService

	def index() {
		
		def printerId = requireParam('printerId')
		def c = createContent(ContentTable)
		c.header.removeNextButton()
		c.header.addCloseButton(controller: 'printingPrinter', action: 'index')
		c.header.text = printingPrinterService.get(printerId)
		c.table.with {
			filters.with {
				addField(
						class: Select, 
						id: 'printedList', 
						optionsFromList: ['printed.no', 'printed.yes'],
						cols: 3
					)
			}
			// When the session holds no printed filter yet, the select defaults to 'printed.no',
			// so the first view lists only unprinted jobs.
			if (actionSession.printed == null) filters['printedList'].value = 'printed.no'	// hide printed files
			// Emptying the queue is handled by the printer controller, which receives this
			// printer's id.
			actionbar.addAction(
					controller: 'printingPrinter',
					action: 'onEmptyQueue',
					icon: 'fa-file-half-dashed',
					text: 'printingPrinter.onEmptyQueue',
					confirmMessage: TextDefault.MESSAGE_CONFIRM_UNRECOVERABLE_OPERATION,
					params: [id: printerId]
				)
			actions.removeDefaultAction()
			sortable = [dateCreated: 'desc']
			columns = ['id', 'dateCreated', 'type', 'filename', 'template', 'quantity', 'printed']
			
			body.eachRow { TableRow row, Map values ->
				row.cells.type.tag = true
				// Only PDF jobs get a view action, which opens viewPrint in a new tab with the
				// job's filename.
				if (values.type == PrintingPrintType.PDF) {
					row.actions.addDefaultAction(action: 'viewPrint', icon: 'fa-eye', params: [filename: values.filename], targetNew: true)
				}
				// The icon and label show the job's current state, and that state is passed along
				// so onTogglePrinted can invert it.
				row.actions.addAction(
						action: 'onTogglePrinted', 
						icon: values.printed ? 'fa-circle-plus' : 'fa-circle-check', 
						text: values.printed ? 'printingQueue.markAsUnprinted' : 'printingQueue.markAsPrinted',
						params: [printed: values.printed]
					)
			}
		}
		def filters = c.table.filterParams
		filters.printer = printerId
		// The select's string becomes a boolean, so 'printed.yes' gives printed true and
		// 'printed.no' gives false; printed is set only when the select has a value.
		if (filters.printedList != null) filters.printed = filters.printedList == 'printed.yes'
		c.table.body = printingPrintService.list(filters, this.params)
		// count uses the same filters as list, so the pagination total matches the listed rows.
		c.table.paginate = printingPrintService.count(filters)
		display(content: c, modal: true, wide: true, closeButton: false)
	}

	def viewPrint() {
		String filename = this.params.filename
		// Filenames containing '..' are refused with 404 before the queue directory path is built.
		if (filename?.contains('..')) {
			render status: 404 // Not found
			return
		}
		download(printingPrintService.printQueueDirectory + this.params.filename, true)
	}

	def onTogglePrinted() {
		try {
			printingPrintService.update(id: this.params.id, printed: !this.params.boolean('printed'))
			display(action: 'index', modal: true)
		} catch (Exception e) {
			display(exception: e)
		}
	}
	
	def onDelete() {
		try {
			printingPrintService.delete(this.params.id)
			display(action: 'index')
		} catch (Exception e) {
			display(exception: e)
		}
	}

	/// ================== Back-end API	
	@Secured('IS_AUTHENTICATED_ANONYMOUSLY')
	def get() {
		// This map is always rendered as JSON, and messageCode carries the outcome: 401
		// unauthorized, -1 agent missing, 1 sync request, 0 OK.
		Map response = [:]
		def apiKey = request.getHeader('Auth-Token')
		if (!apiKey) {
			response.messageCode = 401 // HTTP 401 Unauthorized error
			response.message = 'Unauthorized'
			render response as JSON
			return
		}
		TUser user = securityService.getUserByApiKey(apiKey)
		if (!user) {
			response.messageCode = 401 // HTTP 401 Unauthorized error
			response.message = 'Unauthorized'
			render response as JSON
			return
		}
		// Everything below runs inside the tenant of the API key's owner, and the agent is looked
		// up by that user's username.
		tenantService.withTenant(user.tenant.tenantId) {
			TPrintingAgent printingAgent = printingAgentService.getByUsername(user.username)
			if (!printingAgent) {
				response.messageCode = -1 // Agent not configured
				response.message = "Print agent '${params.name}' is not configured for tenant '${user.tenant.tenantId}'"
				render response as JSON
				return
			}
			Map body = RestUtils.jsonBodyToMap(request)
			// A body is handled first: a result map marks that job printed and reports OK or ERR
			// for its id. Otherwise a printers list goes to synchronizePrinters. A body with
			// neither falls through to the queue response.
			if (body) {
				Map printed = body.result as Map
				if (printed) {
					try {
						printingPrintService.update(id: printed.id, printed: true)
						response.result = [id: printed.id, result: 'OK']
					} catch (Exception ignore) {
						response.result = [id: printed.id, result: 'ERR']
					}
					response.messageCode = 0 // OK
					render response as JSON
					return
				}
				List syncPrinterList = body.printers as List
				if (syncPrinterList) {
					printingPrinterService.synchronizePrinters(printingAgent, syncPrinterList)
					response.messageCode = 0 // OK
					render response as JSON
					return
				}
			}
			// An agent without dateAcknowledged gets code 1 instead of its queue.
			if (!printingAgent.dateAcknowledged) {
				response.messageCode = 1 // SYNC request
				response.message = "Request for sync"
				render response as JSON
				return
			}
			response.printers = printingPrintService.getPrintQueue(printingAgent)
			response.messageCode = 0 // OK
			render response as JSON
		}
	}

	@Secured('IS_AUTHENTICATED_ANONYMOUSLY')
	def downloadResource() {
		def apiKey = request.getHeader('Auth-Token')
		if (!apiKey) {
			render status: 401 // Unauthorized
			return
		}
		TUser user = securityService.getUserByApiKey(apiKey)
		if (!user) {
			render status: 401 // Unauthorized
			return
		}
		String tenantId = user.tenant.tenantId
		String root = tenantService.getPublicDir(tenantId)
		String pathname = this.params.pathname
		// The pathname param is appended to the tenant's public directory as it stands.
		String resource = root + pathname
		// Pathnames containing '..' get 404 instead of a download.
		Boolean isValidPathname =
				!pathname.contains('..')
		if (!isValidPathname) {
			render status: 404 // Not found
			return
		}
		download(resource)
	}
}
