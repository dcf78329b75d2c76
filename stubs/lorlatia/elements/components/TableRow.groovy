/*
 * Stand-in for the elements UI framework: a table row, with its cells' flags (e.g. tag) and its
 * actions, by default edit (the default action) and onDelete with its id.
 */
package lorlatia.elements.components

class TableRow {
    final Map<String, Map> cells = [:].withDefault { [:] }
    final ActionList actions = new ActionList()

    TableRow(Serializable id, ActionList tableActions) {
        if (tableActions.defaultAction) actions.addDefaultAction(tableActions.defaultAction + [params: [id: id]])
        actions.addAction(action: 'onDelete', icon: 'fa-trash', params: [id: id], confirmMessage: 'default.message.confirmDelete')
    }
}
