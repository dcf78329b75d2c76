/*
 * Stand-in for the lorlatia framework's ArgsException: a required argument is missing.
 */
package lorlatia.exceptions

class ArgsException extends LorlatiaException {
    ArgsException(String message) {
        super(message)
    }

    static requireArgument(Map args, String key) {
        def value = args[key]
        if (value == null) throw new ArgsException("Missing argument '${key}'")
        return value
    }
}
