/*
 * Manages the current tenant's printing agents. All lookups, listing and counting go through one
 * criteria builder. Create, update and delete keep each agent paired with a system user account.
 * Creating saves the agent first, so that its new id can name that user, then saves again to store
 * the username. An agent is found by API key through the user it belongs to, and synchronize
 * stamps or clears its acknowledgement time.
 */
package lorlatia.printing

import lorlatia.exceptions.ArgsException
import lorlatia.security.SecurityService
import lorlatia.security.TUser
import lorlatia.tenants.TenantService

import grails.gorm.DetachedCriteria
import grails.gorm.multitenancy.CurrentTenant
import groovy.util.logging.Slf4j

import java.time.LocalDateTime

@CurrentTenant
@Slf4j
class PrintingAgentService {

    SecurityService securityService
    TenantService tenantService

    private DetachedCriteria<TPrintingAgent> buildQuery(Map filterParams) {
        // Starts with no filter, and each non-null key in the map narrows the query, so an empty
        // map matches every agent.
        def query = TPrintingAgent.where {}
        if (filterParams.id != null) query = query.where { eq('id', filterParams.id) }
        if (filterParams.name != null) query = query.where { eq('name', filterParams.name) }
        if (filterParams.username != null) query = query.where { eq('username', filterParams.username) }
        if (filterParams.find != null) {
            // '*' works as a wildcard in the free text search
            String search = filterParams.find.replaceAll(/\*/, '%')
            query = query.where {
                or {
                    ilike('name', "%$search%")
                }
            }
        }
        return query
    }

    TPrintingAgent getByName(String name) {
        Map fetch = [:]
        buildQuery([name: name]).get(fetch: fetch)
    }

    TPrintingAgent getByUsername(String username) {
        Map fetch = [:]
        buildQuery([username: username]).get(fetch: fetch)
    }

    TPrintingAgent getByApiKey(String apiKey) {
        TUser user = securityService.getUserByApiKey(apiKey)
        if (!user) return null
        return getByUsername(user.username)
    }

    TPrintingAgent get(Serializable id) {
        Map fetch = [:]
        buildQuery(id: id).get(fetch: fetch)
    }

    List<TPrintingAgent> list(Map filterParams = [:], Map fetchParams = [:]) {
        // Orders by name unless the caller gives a sort; the default is written into the caller's
        // own map.
        if (!fetchParams.sort) fetchParams.sort = 'name'
        fetchParams.fetch = [:]
        def query = buildQuery(filterParams)
        query.list(fetchParams)
    }

    Integer count(Map filterParams = [:]) {
        def query = buildQuery(filterParams)
        query.count()
    }

    TPrintingAgent create(Map args = [:]) {
        // With failOnError left false, a validation failure returns the unsaved agent carrying its
        // errors instead of throwing.
        if (args.failOnError == null) args.failOnError = false
        TPrintingAgent obj = new TPrintingAgent(args)
        obj.save(flush: true, failOnError: args.failOnError)
        // The user is created only after a successful save, because the username needs the agent's
        // id.
        if (!obj.hasErrors()) {
            // Each printing agent gets its own system user, named after the tenant and the agent id
            String username = "${tenantService.currentTenantId.toLowerCase()}/printAgent${obj.id}"
            TUser printingAgentUser = securityService.createSystemUser(username: username)
            obj.username = printingAgentUser.username
            obj.save(flush: true, failOnError: args.failOnError)
        }
        return obj
    }

    TPrintingAgent update(Map args = [:]) {
        Serializable id = ArgsException.requireArgument(args, 'id')
        if (args.failOnError == null) args.failOnError = false
        TPrintingAgent obj = get(id)
        obj.properties = args
        obj.save(flush: true, failOnError: args.failOnError)
        return obj
    }

    void delete(Serializable id) {
        TPrintingAgent printingAgent = get(id)
        // The user is looked up before the agent is deleted, since only the agent holds the
        // username.
        TUser printingAgentUser = securityService.getUserByUsername(printingAgent.username)
        printingAgent.delete(flush: true, failOnError: true)
        if (printingAgentUser) securityService.deleteUser(printingAgentUser.username)
    }

    void synchronize(Serializable printingAgentId, Boolean reset = false) {
        // With reset true, dateAcknowledged is cleared to null; otherwise it is set to the current
        // time.
        update(id: printingAgentId, dateAcknowledged: reset ? null : LocalDateTime.now())
    }
}
