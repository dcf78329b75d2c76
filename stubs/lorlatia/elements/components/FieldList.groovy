/*
 * Stand-in for the elements UI framework: the fields of a form or of a table's filters, by id.
 */
package lorlatia.elements.components

import lorlatia.elements.controls.Field

class FieldList {
    final Map<String, Field> fields = [:]

    Field addField(Map args) {
        Map props = new HashMap(args)
        Class type = props.remove('class') as Class
        Field field = type.newInstance(props) as Field
        fields[field.id] = field
        return field
    }

    Field getAt(String id) {
        fields[id]
    }

    List<Map> toList() {
        fields.values().findAll { it.display }*.toMap()
    }
}
