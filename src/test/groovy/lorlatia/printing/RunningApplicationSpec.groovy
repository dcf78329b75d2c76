package lorlatia.printing

import grails.boot.GrailsApp
import grails.gorm.multitenancy.Tenants
import groovy.json.JsonSlurper
import lorlatia.Application
import lorlatia.security.SecurityService
import org.springframework.boot.web.servlet.context.ServletWebServerApplicationContext
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken
import org.springframework.security.core.context.SecurityContextHolder
import spock.lang.Specification

/** The application, started once for all specs, and the ways its users reach it. */
abstract class RunningApplicationSpec extends Specification {

    static ServletWebServerApplicationContext context

    def setupSpec() {
        if (!context) context = GrailsApp.run(Application, '--server.port=0') as ServletWebServerApplicationContext
    }

    /** [status, body, path landed on after redirects] of a request; headers may hold 'Authorization' as 'user:password'. */
    List http(String path, Map<String, String> headers = [:], String json = null) {
        HttpURLConnection connection = new URL("http://localhost:${context.webServer.port}${path}").openConnection() as HttpURLConnection
        headers.each { name, value ->
            connection.setRequestProperty(name, name == 'Authorization' ? 'Basic ' + value.bytes.encodeBase64() : value)
        }
        if (json != null) {
            connection.doOutput = true
            connection.setRequestProperty('Content-Type', 'application/json')
            connection.outputStream.withWriter { it << json }
        }
        int status = connection.responseCode
        [status, status < 400 ? connection.inputStream.text : null, connection.URL.path]
    }

    /** An agent's poll of the API, with its key (or none) and a JSON body. */
    Map poll(String token, String json = null) {
        new JsonSlurper().parseText(http('/printingQueue/get', token ? ['Auth-Token': token] : [:], json)[1]) as Map
    }

    /** Runs the work as the user is logged in, in the user's tenant, as another module's service call does. */
    def <T> T asUser(String username, Closure<T> work) {
        SecurityContextHolder.context.authentication = new UsernamePasswordAuthenticationToken(username, null, [])
        try {
            Tenants.withId(context.getBean(SecurityService).getUserByUsername(username).tenant.tenantId, work)
        } finally {
            SecurityContextHolder.clearContext()
        }
    }
}
