/*
 * Registers the lorlatia-printing Grails plugin through metadata: load order, supported Grails
 * versions, packaging exclusions and the web profile. Every lifecycle hook is empty, so startup
 * work happens in BootStrap.
 */
package lorlatia

import grails.plugins.Plugin

import org.springframework.scheduling.annotation.EnableScheduling

@EnableScheduling
class LorlatiaPrintingGrailsPlugin extends Plugin {

    static final String NAME = 'lorlatia-printing'

    /**
     * Loads after lorlatia-core, which supplies the ApplicationService that BootStrap uses.
     */
    def loadAfter = ['lorlatia-core']
    /**
     * Accepts Grails 7.0.0 or any later version.
     */
    def grailsVersion = "7.0.0 > *"
    def pluginExcludes = [
        "grails-app/views/error.gsp"
    ]

    def title = "Lorlatia Printing"
    def author = "Alex Example, Sam Example"
    def authorEmail = "alex@mail.example, sam@mail.example"
    def description = 'Lorlatia Printing'
    def profiles = ['web']
    def documentation = "https://www.project.example/docs"
    
    @Override
    Closure doWithSpring() {
        // Defines no extra Spring beans.
        return { ->
        }
    }

    @Override
    void doWithDynamicMethods() {
    }

    @Override
    void doWithApplicationContext() {
    }

    @Override
    void onChange(Map<String, Object> event) {
    }

    @Override
    void onConfigChange(Map<String, Object> event) {
    }

    @Override
    void onShutdown(Map<String, Object> event) {
    }
}
