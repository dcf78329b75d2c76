/*
 * Stand-in for the lorlatia framework's ApplicationService (bean applicationService). It keeps the
 * plugins' install and after-init callbacks and runs them once the application is ready: each
 * install callback for every configured tenant, inside that tenant, then the after-init callbacks
 * once, inside the first tenant.
 * It also keeps the pretty printers (a template per domain class) and the menu features.
 */
package lorlatia.core

import grails.gorm.multitenancy.Tenants
import groovy.text.SimpleTemplateEngine
import groovy.text.Template
import lorlatia.tenants.TenantService
import org.springframework.boot.context.event.ApplicationReadyEvent
import org.springframework.context.ApplicationListener

class ApplicationService implements ApplicationListener<ApplicationReadyEvent> {

    TenantService tenantService

    final List<Closure> installCallbacks = []
    final List<Closure> afterInitCallbacks = []
    final Map<Class, Template> prettyPrinters = [:]
    final List<Map> features = []

    void onPluginInstall(Closure callback) {
        installCallbacks << callback
    }

    void afterInit(Closure callback) {
        afterInitCallbacks << callback
    }

    void registerPrettyPrinter(Class domainClass, String template) {
        prettyPrinters[domainClass] = new SimpleTemplateEngine().createTemplate(template)
    }

    void registerFeature(Map feature) {
        features << feature
    }

    /** The object as text through the template registered for its class, else toString(). */
    String prettyPrint(Object obj) {
        Template template = obj == null ? null : prettyPrinters.find { it.key.isInstance(obj) }?.value
        template ? template.make([it: obj]).toString() : obj?.toString()
    }

    /** The features whose authorities the given authorities hold. */
    List<Map> featuresFor(Collection<String> authorities) {
        features.findAll { Map f -> !f.authorities || authorities.containsAll(f.authorities) }
    }

    @Override
    void onApplicationEvent(ApplicationReadyEvent event) {
        for (String tenantId in tenantService.tenantIds) {
            Tenants.withId(tenantId) {
                installCallbacks.each { it.call(tenantId) }
            }
        }
        // once, inside the first tenant: the @CurrentTenant services called there need one
        Tenants.withId(tenantService.tenantIds.first()) {
            afterInitCallbacks.each { it.call() }
        }
    }
}
