/*
 * Stand-in for the lorlatia framework's TenantService (bean tenantService): the configured tenants
 * (lorlatia.tenants), the current one through GORM's Tenants, and each tenant's public folder
 * under lorlatia.publicRoot.
 */
package lorlatia.tenants

import grails.core.GrailsApplication
import grails.gorm.multitenancy.Tenants

class TenantService {

    GrailsApplication grailsApplication

    List<String> getTenantIds() {
        grailsApplication.config.getProperty('lorlatia.tenants', List, [])
    }

    String getCurrentTenantId() {
        Tenants.currentId() as String
    }

    def withTenant(Serializable tenantId, Closure closure) {
        Tenants.withId(tenantId, closure)
    }

    String getPublicDir(String tenantId) {
        String root = grailsApplication.config.getProperty('lorlatia.publicRoot', String, 'public')
        new File(root, tenantId).absolutePath + '/'
    }

    String getPublicDir() {
        getPublicDir(currentTenantId)
    }
}
