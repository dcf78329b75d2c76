/*
 * Stand-in for the elements UI framework: a table row, with its cells' flags (e.g. tag) and its
 * actions, by default edit (the default action) and onDelete; each of its actions carries its id.
 */
package lorlatia.elements.components

class TableRow {
    final Map<String, Map> cells = [:].withDefault { [:] }
    final ActionList actions

    TableRow(Serializable id, ActionList tableActions) {
        actions = new ActionList(params: [id: id])
        if (tableActions.defaultAction) actions.addDefaultAction(tableActions.defaultAction)
        actions.addAction(action: 'onDelete', icon: 'fa-trash', confirmMessage: 'default.message.confirmDelete')
    }
}
