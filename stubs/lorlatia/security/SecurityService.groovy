/*
 * Stand-in for the lorlatia framework's SecurityService (bean securityService): the users of
 * application.yml (lorlatia.users) and the system users, held in memory, and the authorities
 * recorded per tenant. Login goes through Spring Security with TUserDetailsService over these users.
 */
package lorlatia.security

import grails.core.GrailsApplication
import lorlatia.tenants.TenantService
import org.springframework.beans.factory.InitializingBean
import org.springframework.security.core.context.SecurityContextHolder

import java.util.concurrent.ConcurrentHashMap

class SecurityService implements InitializingBean {

    static final String GROUP_USERS = 'users'

    GrailsApplication grailsApplication
    TenantService tenantService

    private final Map<String, TUser> users = new ConcurrentHashMap<>()
    private final Map<String, Set<String>> authorities = new ConcurrentHashMap<>()

    @Override
    void afterPropertiesSet() {
        for (Map u in grailsApplication.config.getProperty('lorlatia.users', List, [])) {
            users[u.username] = new TUser(username: u.username, password: u.password,
                tenant: new TTenant(tenantId: u.tenant), defaultGroup: u.defaultGroup ? new TGroup(name: u.defaultGroup) : null,
                authorities: u.authorities ?: [])
        }
    }

    void createAuthority(String name) {
        authorities.computeIfAbsent(tenantService.currentTenantId) { ConcurrentHashMap.newKeySet() } << name
    }

    /** The user's authorities that were recorded in its tenant. */
    List<String> grantedAuthorities(TUser user) {
        Set<String> recorded = authorities[user.tenant.tenantId] ?: []
        user.authorities.findAll { it in recorded }
    }

    TUser createSystemUser(Map args) {
        TUser user = new TUser(username: args.username, password: UUID.randomUUID().toString(),
            apiKey: UUID.randomUUID().toString(), tenant: new TTenant(tenantId: tenantService.currentTenantId))
        users[user.username] = user
        return user
    }

    TUser getUserByUsername(String username) {
        username ? users[username] : null
    }

    TUser getUserByApiKey(String apiKey) {
        apiKey ? users.values().find { it.apiKey == apiKey } : null
    }

    void deleteUser(String username) {
        users.remove(username)
    }

    TUser getCurrentUser() {
        getUserByUsername(SecurityContextHolder.context?.authentication?.name)
    }
}
