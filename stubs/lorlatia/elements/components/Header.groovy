/*
 * Stand-in for the elements UI framework: a screen's header, its text and its buttons.
 */
package lorlatia.elements.components

class Header {
    def text
    final List<Map> buttons = []

    void addCloseButton(Map link) {
        buttons << [type: 'close'] + link
    }

    void addBackButton(Map link) {
        buttons << [type: 'back'] + link
    }

    void removeNextButton() {
        buttons.removeAll { it.type == 'next' }
    }
}
