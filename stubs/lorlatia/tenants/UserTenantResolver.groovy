/*
 * Stand-in for the lorlatia framework's tenant resolver: the tenant is the one of the logged-in
 * user (GORM instantiates this class itself, so the beans are looked up through Holders). It also
 * lists the configured tenants.
 */
package lorlatia.tenants

import grails.util.Holders
import lorlatia.security.SecurityService
import lorlatia.security.TUser
import org.grails.datastore.mapping.multitenancy.AllTenantsResolver
import org.grails.datastore.mapping.multitenancy.exceptions.TenantNotFoundException
import org.springframework.security.core.Authentication
import org.springframework.security.core.context.SecurityContextHolder

class UserTenantResolver implements AllTenantsResolver {

    @Override
    Serializable resolveTenantIdentifier() throws TenantNotFoundException {
        Authentication auth = SecurityContextHolder.context?.authentication
        TUser user = auth ? Holders.applicationContext.getBean(SecurityService).getUserByUsername(auth.name) : null
        if (!user) throw new TenantNotFoundException('No tenant: no user is logged in')
        return user.tenant.tenantId
    }

    @Override
    Iterable<Serializable> resolveTenantIds() {
        Holders.applicationContext.getBean(TenantService).tenantIds
    }
}
