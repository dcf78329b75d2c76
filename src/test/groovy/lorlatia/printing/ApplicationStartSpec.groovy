/*
 * Checks on the shared running application that startup installed each tenant, giving it a print
 * queue folder and a role its users can open screens with, and registered the features once.
 */
package lorlatia.printing

import lorlatia.core.ApplicationService
import lorlatia.tenants.TenantService

class ApplicationStartSpec extends RunningApplicationSpec {

    void "after a start each tenant is installed and the features are registered once"() {
        given:
        TenantService tenantService = context.getBean(TenantService)

        expect: 'each tenant has its print queue folder'
        tenantService.tenantIds == ['demo', 'acme']
        tenantService.tenantIds.every { new File(tenantService.getPublicDir(it) + 'print/').isDirectory() }

        and: 'ROLE_PRINTING exists in each tenant, so their users open the screens'
        http('/printingAgent/index', [Authorization: 'alice:alice'])[0] == 200
        http('/printingAgent/index', [Authorization: 'bob:bob'])[0] == 200

        // Two entries rather than four show that the features were registered once and not once
        // per tenant.
        and:
        context.getBean(ApplicationService).features*.controller == ['printing', 'printingPrinter']
    }
}
