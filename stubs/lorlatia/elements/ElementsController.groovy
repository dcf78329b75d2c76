/*
 * Stand-in for the elements UI framework's controller trait: screens are rendered as JSON.
 */
package lorlatia.elements

import grails.converters.JSON
import lorlatia.core.ApplicationService
import lorlatia.elements.contents.Content
import org.springframework.security.core.context.SecurityContextHolder

trait ElementsController {

    def createContent(Class type) {
        type.newInstance(this)
    }

    /**
     * content: renders the screen with the modal, wide and closeButton flags; action: redirects to
     * that screen with the request params it was last shown with; errors: the object's field errors
     * (422); exception: its message (500).
     */
    void display(Map args) {
        if (args.content) {
            ApplicationService applicationService = this.applicationContext.getBean(ApplicationService)
            List<String> authorities = SecurityContextHolder.context.authentication?.authorities*.authority ?: []
            Closure text = { value -> value == null || value instanceof Number || value instanceof Boolean ? value : applicationService.prettyPrint(value) }
            Map screen = (args.content as Content).toMap(text, applicationService.featuresFor(authorities))
            this.session["elements:params:${this.controllerName}:${this.actionName}"] =
                    this.request.parameterMap.collectEntries { name, values -> [name, values.size() == 1 ? values[0] : values as List] }
            render(screen + [modal: args.modal, wide: args.wide, closeButton: args.closeButton] as JSON)
        } else if (args.action) {
            String controller = args.controller ?: this.controllerName
            redirect(controller: controller, action: args.action, params: this.session["elements:params:${controller}:${args.action}"])
        } else if (args.errors) {
            this.response.status = 422
            render([errors: args.errors.errors.fieldErrors.collect { [field: it.field, code: it.code] }] as JSON)
        } else if (args.exception) {
            this.response.status = 500
            render([message: (args.exception as Exception).message] as JSON)
        }
    }

    /** The param, or a 400 answer when it is missing. */
    def requireParam(String name) {
        def value = this.params[name]
        if (value == null) throw new MissingParamException(name)
        return value
    }

    /** A Map kept in the HTTP session for this controller and action. */
    Map getActionSession() {
        String key = "elements:${this.controllerName}:${this.actionName}"
        Map map = this.session[key] as Map
        if (map == null) {
            map = [:]
            this.session[key] = map
        }
        return map
    }

    void download(String pathname, boolean inline = false) {
        File file = new File(pathname)
        if (!file.isFile()) {
            render(status: 404)
            return
        }
        this.response.contentType = URLConnection.guessContentTypeFromName(file.name) ?: 'application/octet-stream'
        this.response.setHeader('Content-Disposition', "${inline ? 'inline' : 'attachment'}; filename=\"${file.name}\"")
        this.response.outputStream << file.bytes
        this.response.outputStream.flush()
    }
}
