/*
 * Stand-in for the lorlatia framework's base exception.
 */
package lorlatia.exceptions

class LorlatiaException extends RuntimeException {
    LorlatiaException(String message) {
        super(message)
    }
}
