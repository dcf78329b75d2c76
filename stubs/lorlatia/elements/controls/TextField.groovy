/*
 * Stand-in for the elements UI framework's text field.
 */
package lorlatia.elements.controls

class TextField extends Field {
}
