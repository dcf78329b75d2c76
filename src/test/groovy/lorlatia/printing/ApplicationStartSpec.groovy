package lorlatia.printing

import grails.boot.GrailsApp
import lorlatia.Application
import lorlatia.core.ApplicationService
import lorlatia.tenants.TenantService
import org.springframework.boot.web.servlet.context.ServletWebServerApplicationContext
import spock.lang.Shared
import spock.lang.Specification

class ApplicationStartSpec extends Specification {

    @Shared ServletWebServerApplicationContext context

    def setupSpec() {
        context = GrailsApp.run(Application, '--server.port=0') as ServletWebServerApplicationContext
    }

    def cleanupSpec() {
        context?.close()
    }

    int status(String path, String login) {
        HttpURLConnection connection = new URL("http://localhost:${context.webServer.port}${path}").openConnection() as HttpURLConnection
        connection.setRequestProperty('Authorization', 'Basic ' + login.bytes.encodeBase64())
        connection.responseCode
    }

    void "after a start each tenant is installed and the features are registered once"() {
        given:
        TenantService tenantService = context.getBean(TenantService)

        expect: 'each tenant has its print queue folder'
        tenantService.tenantIds == ['demo', 'acme']
        tenantService.tenantIds.every { new File(tenantService.getPublicDir(it) + 'print/').isDirectory() }

        and: 'ROLE_PRINTING exists in each tenant, so their users open the screens'
        status('/printingAgent/index', 'alice:alice') == 200
        status('/printingAgent/index', 'bob:bob') == 200

        and:
        context.getBean(ApplicationService).features*.controller == ['printing', 'printingPrinter']
    }
}
