/*
 * Maps paths of the form controller, optional action, optional id.
 */
package lorlatia

class UrlMappings {
    static mappings = {
        "/$controller/$action?/$id?"()
    }
}
