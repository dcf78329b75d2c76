/*
 * Stand-in for the lorlatia framework's RestUtils.
 */
package lorlatia.commons.utils

import groovy.json.JsonSlurper

import javax.servlet.http.HttpServletRequest

class RestUtils {

    /** The request's JSON body as a Map, empty when there is none. */
    static Map jsonBodyToMap(HttpServletRequest request) {
        String text = request.inputStream.getText(request.characterEncoding ?: 'UTF-8')
        text?.trim() ? new JsonSlurper().parseText(text) as Map : [:]
    }
}
