/*
 * Starts the Grails application that holds the lorlatia-printing plugin.
 */
package lorlatia

import grails.boot.GrailsApp
import grails.boot.config.GrailsAutoConfiguration

class Application extends GrailsAutoConfiguration {
    static void main(String[] args) {
        GrailsApp.run(Application, args)
    }
}
