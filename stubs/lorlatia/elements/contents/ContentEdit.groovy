/*
 * Stand-in for the elements UI framework: an edit form, submitted to onEdit with the object's id.
 */
package lorlatia.elements.contents

class ContentEdit extends ContentCreate {

    ContentEdit(def controller) {
        super(controller)
    }

    Map body(Closure text) {
        [form: [submit: [action: 'onEdit', params: [id: controller.params.id]], fields: form.toList(text)]]
    }
}
