/*
 * Stand-in for the elements UI framework: a form, its fields required by the constraints of the
 * validate class, filled from a domain object's values.
 */
package lorlatia.elements.components

class Form extends FieldList {
    Class validate

    void setValues(obj) {
        fields.each { String id, field -> if (obj.hasProperty(id)) field.value = obj[id] }
    }

    List<Map> toList(Closure text) {
        Map constraints = validate?.constrainedProperties ?: [:]
        toList().collect { Map field ->
            def c = constraints[field.id]
            field + [required: c != null && !c.nullable, value: text(field.value)]
        }
    }
}
