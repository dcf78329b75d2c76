/*
 * Sets up the printing module for the current tenant. install creates the ROLE_PRINTING authority
 * and the print queue directory, and registerFeatures adds display templates for agents and
 * printers plus two menu features, both limited to that role.
 */
package lorlatia.printing

import lorlatia.commons.utils.FileUtils
import lorlatia.core.ApplicationService
import lorlatia.core.LinkGeneratorAware
import lorlatia.security.SecurityService

import grails.gorm.multitenancy.CurrentTenant

@CurrentTenant
class PrintingInitService implements LinkGeneratorAware {

    ApplicationService applicationService
    SecurityService securityService
    PrintingPrintService printingPrintService

    void install() {
        //création des autorisations
        securityService.createAuthority("ROLE_PRINTING")
        // The path is read from printingPrintService, so the directory created here is the one
        // that service exposes.
        FileUtils.createDirectory(printingPrintService.printQueueDirectory)
    }

    void registerFeatures() {
        applicationService.registerPrettyPrinter(TPrintingAgent, '${it.name}')
        // A printer named P1 with description Office shows as "P1 - Office"; a null or empty
        // description shows just "P1".
        applicationService.registerPrettyPrinter(TPrintingPrinter, '${it.name}${it.description ? " - " + it.description : ""}')

        applicationService.registerFeature(controller: "printing", icon: "fa-print", authorities: ["ROLE_PRINTING"])
        applicationService.registerFeature(parent: "printing", controller: "printingPrinter", icon: "fa-print", authorities: ["ROLE_PRINTING"])
    }
}
