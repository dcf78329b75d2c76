/*
 * Stand-in for the elements UI framework: a list of actions, each rendered as a link
 * (controller, action, params) with its icon, text, confirm message and target; a row's list adds
 * the row's params (its id) to each.
 */
package lorlatia.elements.components

class ActionList {
    final List<Map> actions = []
    Map defaultAction
    Map params = [:]

    void addAction(Map action) {
        actions << action
    }

    void addDefaultAction(Map action) {
        defaultAction = action
    }

    void removeDefaultAction() {
        defaultAction = null
    }

    Map toMap(String controller) {
        [defaultAction: link(defaultAction, controller), actions: actions.collect { link(it, controller) }]
    }

    Map link(Map action, String controller) {
        action == null ? null : [controller: action.controller ?: controller] + action + [params: params + (action.params ?: [:])]
    }
}
