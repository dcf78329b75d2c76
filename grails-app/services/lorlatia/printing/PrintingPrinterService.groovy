/*
 * Tenant-scoped service that looks up, creates, updates and deletes printers and reconciles them
 * with the printer list reported by a printing agent. All reads go through one private criteria
 * builder that narrows the query by whichever filter keys are present. Synchronization first
 * clears the default and online flags and connection time on the agent's known printers, then
 * creates or refreshes each reported printer and may give default ones the users group, and
 * finally asks the agent service to synchronize the agent itself.
 */
package lorlatia.printing

import lorlatia.exceptions.ArgsException
import lorlatia.exceptions.LorlatiaException
import lorlatia.security.SecurityService

import grails.gorm.DetachedCriteria
import grails.gorm.multitenancy.CurrentTenant

import groovy.util.logging.Slf4j

import java.time.LocalDateTime

@Slf4j
@CurrentTenant
class PrintingPrinterService {

	SecurityService securityService
	PrintingAgentService printingAgentService
    PrintingPrintService printingPrintService

	/**
	 * Most filters are tested with containsKey, so a key present with a null value still adds an
	 * equality test against null; find is tested by truthiness, so empty text adds nothing.
	 * Example: find 'ab*c' becomes ilike '%ab%c%' on name or description.
	 */
	private DetachedCriteria<TPrintingPrinter> buildQuery(Map filterParams) {
		def query = TPrintingPrinter.where {}
		if (filterParams.containsKey('id')) {
			query = query.where {
				eq('id', filterParams.id)
			}
		}
		if (filterParams.containsKey('name')) {
			query = query.where {
				eq('name', filterParams.name)
			}
		}
		if (filterParams.containsKey('enabled')) {
			query = query.where {
				eq('enabled', filterParams.enabled)
			}
		}
		if (filterParams.containsKey('roleGroup')) {
			query = query.where {
				eq('roleGroup', filterParams.roleGroup)
			}
		}
		if (filterParams.containsKey('printingAgent')) {
			query = query.where {
				printingAgent {
					eq('id', filterParams.printingAgent)
				}
			}
		}
		if (filterParams.find) {
			// '*' works as a wildcard in the search text
			String search = filterParams.find.replaceAll('\\*', '%')
			query = query.where {
				or {
					or {
						ilike('name', "%${search}%")
					}
					ilike('description', "%${search}%")
				}
			}
		}
		return query
	}

	TPrintingPrinter getByName(String name, Serializable printingAgentId) {
		def fetch = [:]
		return buildQuery(name: name, printingAgent: printingAgentId).get(fetch: fetch)
	}

	TPrintingPrinter get(Serializable id) {
		def fetch = [printingAgent: 'join']
		return buildQuery(id: id).get(fetch: fetch)
	}

	TPrintingPrinter getDefaultPrinter() {
		// Falls back to the users group when the current user has no default group or its name is
		// empty.
		String roleGroup = securityService.currentUser.defaultGroup?.name ?: securityService.GROUP_USERS
        def fetch = [printingAgent: 'join']
        TPrintingPrinter printer = buildQuery(roleGroup: roleGroup).get(fetch: fetch)
        if (!printer) {
            throw new LorlatiaException('No default printer found')
        }
        return printer
	}

	List<TPrintingPrinter> list(Map filters = [:], Map params = [:]) {
		// The caller's params map is changed in place, and any fetch it carried is replaced by the
		// join on the agent.
		if (!params.sort) {
			params.sort = 'name'
		}
		params.fetch = [printingAgent: 'join']
		return buildQuery(filters).list(params)
	}

	Integer count(Map filters = [:]) {
		buildQuery(filters).count()
	}

	TPrintingPrinter create(Map args = [:]) {
        // Defaults are written into the caller's args map, and the whole map is passed to the
        // constructor; with failOnError false a failed save still returns the unsaved object.
        if (args.failOnError == null) {
            args.failOnError = false
        }
        if (args.enabled == null) {
            args.enabled = true
        }
        if (args.defaultPrinter == null) {
            args.defaultPrinter = false
        }
        if (args.online == null) {
            args.online = false
        }
		def obj = new TPrintingPrinter(args)
        obj.save(flush: true, failOnError: args.failOnError)
		return obj
	}

	TPrintingPrinter update(Map args = [:]) {
		// Assigning properties binds only the keys present in args, so fields not named keep their
		// values.
		Serializable id = ArgsException.requireArgument(args, 'id')
        if (args.failOnError == null) {
            args.failOnError = false
        }
		def obj = get(id)
        obj.properties = args
		obj.save(flush: true, failOnError: args.failOnError)
		return obj
	}

	void delete(Serializable id) {
		// The print queue is emptied before the printer is loaded, and the delete throws on
		// failure.
		printingPrintService.emptyPrintQueue(id)
		def obj = get(id)
		obj.delete(flush: true, failOnError: true)
	}

	void resetRoleGroup(String roleGroup) {
		// A null or empty group is ignored; otherwise each printer in that group has its group
		// cleared one by one.
		if (!roleGroup) {
			return
		}
		for (printer in list(roleGroup: roleGroup)) {
			update(id: printer.id, roleGroup: null)
		}
	}

	void synchronizePrinters(TPrintingAgent printingAgent, List<Map> syncPrinterList) {
		log.info("Synchronizing printers for agent ${printingAgent.name}")
		// Printers not reported in this run keep defaultPrinter and online false and dateConnected
		// null after this reset.
		for (printer in printingAgent.printers) {
            reset(printer.id)
		}
		log.info("Number of print services: ${syncPrinterList.size()}")
		// The users group gets the default printer only if no printer is assigned to it yet
		def roleGroup = securityService.GROUP_USERS
		// If any printer already has the users group, roleGroup becomes null and no printer gets a
		// group in this run.
		if (list(roleGroup: roleGroup)) {
			roleGroup = null
		} else {
            resetRoleGroup(roleGroup)
		}
		for (printer in syncPrinterList) {
			synchronize(printingAgent, printer.name.toString(), roleGroup, printer.defaultPrinter as Boolean, printer.online as Boolean)
            log.info("Printer: ${printer.name}${printer.defaultPrinter ? ' (DEFAULT)' : ''} - ${printer.online ? 'ONLINE' : 'OFFLINE'}")
		}
        // Runs only after every reported printer has been stored.
        printingAgentService.synchronize(printingAgent.id)
	}

	private TPrintingPrinter reset(Serializable id) {
        return update(id: id, defaultPrinter: false, online: false, dateConnected: null)
	}

    private TPrintingPrinter synchronize(TPrintingAgent printingAgent, String name, String roleGroup, Boolean defaultPrinter, Boolean online) {
        // Unknown names are created with the defaults from create, then stamped with the reported
        // default and online flags and the current time.
        TPrintingPrinter obj = getByName(name, printingAgent.id)
        if (!obj) {
            obj = create(name: name, printingAgent: printingAgent.id)
        }
        obj = update(id: obj.id, defaultPrinter: defaultPrinter, online: online, dateConnected: LocalDateTime.now())
        // Only a default printer without a group gets the users group, so an existing assignment
        // is never overwritten.
        if (defaultPrinter && roleGroup && !obj.roleGroup) {
            obj = update(id: obj.id, roleGroup: roleGroup)
        }
        return obj
    }

}
