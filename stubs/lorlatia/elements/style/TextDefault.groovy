/*
 * Stand-in for the elements UI framework's default texts: message codes, shown as given.
 */
package lorlatia.elements.style

class TextDefault {
    static final String FIND = 'default.find'
    static final String MESSAGE_CONFIRM_UNRECOVERABLE_OPERATION = 'default.message.confirmUnrecoverableOperation'
}
