/*
 * Stand-in for the elements UI framework: a required request parameter is missing. The
 * MissingParamResolver answers it with status 400.
 */
package lorlatia.elements

class MissingParamException extends RuntimeException {
    MissingParamException(String name) {
        super("Missing parameter '${name}'")
    }
}
