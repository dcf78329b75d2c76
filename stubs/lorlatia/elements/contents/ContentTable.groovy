/*
 * Stand-in for the elements UI framework: a table screen, with a next button to create.
 */
package lorlatia.elements.contents

import lorlatia.elements.components.Table

class ContentTable extends Content {
    final Table table

    ContentTable(def controller) {
        super(controller)
        table = new Table(controller)
        header.buttons << [type: 'next', action: 'create']
    }

    Map body(Closure text) {
        [table: table.toMap(text)]
    }
}
