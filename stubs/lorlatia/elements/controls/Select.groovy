/*
 * Stand-in for the elements UI framework's select, its options given by optionsFromList.
 */
package lorlatia.elements.controls

class Select extends Field {
}
