/*
 * Stand-in for the elements UI framework: a table with its filters (kept in the action's session),
 * default sort, columns, rows built from the listed objects' properties, and paging.
 */
package lorlatia.elements.components

class Table {
    final def controller
    final FieldList filters = new FieldList()
    final ActionList actionbar = new ActionList()
    final ActionList actions = new ActionList()
    final TableBody body = new TableBody()
    List<String> columns = []
    Number paginate

    Table(def controller) {
        this.controller = controller
        actions.addDefaultAction(action: 'edit')
    }

    /** The default sort and order, unless the request gives its own. */
    void setSortable(Map sortable) {
        Map.Entry first = sortable.entrySet().first()
        if (!controller.params.sort) {
            controller.params.sort = first.key
            controller.params.order = first.value
        }
    }

    void setBody(Collection list) {
        body.list = list
    }

    /** The action's session map, updated from the request's filter fields or their defaults. */
    Map getFilterParams() {
        Map session = controller.actionSession
        filters.fields.each { String id, field ->
            if (controller.params.containsKey(id)) session[id] = controller.params[id]
            else if (session[id] == null) session[id] = field.value
        }
        return session
    }

    Map toMap(Closure text) {
        List rows = body.list.collect { obj ->
            Map values = propertiesOf(obj)
            TableRow row = new TableRow(values.id as Serializable, actions)
            body.rowClosure?.call(row, values)
            [id: values.id, cells: columns.collectEntries { [(it): [text: text(values[it])] + row.cells[it]] },
             actions: row.actions.toMap(controller.controllerName)]
        }
        [columns: columns, filters: filters.toList().collect { it + [value: controller.actionSession[it.id]] }, actionbar: actionbar.toMap(controller.controllerName).actions,
         rows: rows, total: paginate, max: controller.params.max, offset: controller.params.offset]
    }

    private static Map propertiesOf(obj) {
        if (obj instanceof Map) return new HashMap(obj)
        Map values = [id: obj.id]
        obj.getClass().gormPersistentEntity.persistentProperties.each { values[it.name] = obj[it.name] }
        return values
    }
}

class TableBody {
    Collection list = []
    Closure rowClosure

    void eachRow(Closure closure) {
        rowClosure = closure
    }
}
