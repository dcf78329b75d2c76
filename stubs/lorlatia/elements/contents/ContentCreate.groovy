/*
 * Stand-in for the elements UI framework: a create form, submitted to onCreate.
 */
package lorlatia.elements.contents

import lorlatia.elements.components.Form

class ContentCreate extends Content {
    final Form form = new Form()

    ContentCreate(def controller) {
        super(controller)
    }

    Map body(Closure text) {
        [form: [submit: [action: 'onCreate'], fields: form.toList(text)]]
    }
}
