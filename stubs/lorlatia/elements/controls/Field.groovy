/*
 * Stand-in for the elements UI framework: a form or filter field, rendered as a JSON map.
 */
package lorlatia.elements.controls

class Field {
    String id
    String label
    Integer cols
    Boolean readonly = false
    def display = true
    def value
    List optionsFromList

    Map toMap() {
        [type: getClass().simpleName, id: id, label: label ?: id, cols: cols, readonly: readonly,
         value: value, options: optionsFromList]
    }
}
