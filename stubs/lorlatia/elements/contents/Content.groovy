/*
 * Stand-in for the elements UI framework: a screen, rendered as a JSON map with its header and the
 * menu of the features that the user's authorities allow.
 */
package lorlatia.elements.contents

import lorlatia.elements.components.Header

abstract class Content {
    final def controller
    final Header header = new Header()

    Content(def controller) {
        this.controller = controller
    }

    abstract Map body(Closure text)

    Map toMap(Closure text, List<Map> menu) {
        [type: getClass().simpleName, controller: controller.controllerName, action: controller.actionName,
         header: [text: text(header.text), buttons: header.buttons], menu: menu] + body(text)
    }
}
