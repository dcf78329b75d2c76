/*
 * Hooks printing setup into core startup: install() runs in the plugin-install callback, which
 * ignores its tenant id, and registerFeatures() runs in the after-init callback.
 */
package lorlatia.printing

import lorlatia.core.ApplicationService

@groovy.transform.CompileStatic
class BootStrap {

    ApplicationService applicationService
    PrintingInitService printingInitService
    
    def init = {
        applicationService.onPluginInstall { String tenantId ->
            printingInitService.install()
        }
        applicationService.afterInit {
            printingInitService.registerFeatures()
        }
    }
    def destroy = {
    }
}
