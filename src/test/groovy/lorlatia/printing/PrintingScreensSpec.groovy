/*
 * Walks the agent, queue and printer screens over HTTP as a user who holds ROLE_PRINTING. It reads
 * each JSON screen and follows its actions, buttons and form submits the way the client does. A
 * fresh cookie store per test gives each test its own session. This matters because display stores
 * each screen's request params in the session, and redirects replay them. Agents are created
 * through the screens and synced by polling with their key, while printers with jobs are made
 * directly through the services.
 */
package lorlatia.printing

import groovy.json.JsonSlurper
import lorlatia.security.SecurityService

/** The agent, queue and printer screens, as bob (acme, ROLE_PRINTING) uses them, one session a test. */
class PrintingScreensSpec extends RunningApplicationSpec {

    /**
     * The cookie manager keeps the session cookie across requests within a test, so redirects land
     * on a screen with its remembered params.
     */
    def setup() {
        CookieHandler.default = new CookieManager()
    }

    def cleanup() {
        // Clearing it drops the session, so the next test starts without remembered filters.
        CookieHandler.default = null
    }

    /** [status, screen or errors, path landed on] of a request as bob. */
    List screen(String path) {
        List answer = http(path, [Authorization: 'bob:bob'])
        // A null body, as http returns for status 400 and above, gives null here instead of a
        // parse error.
        [answer[0], answer[1] ? new JsonSlurper().parseText(answer[1]) : null, answer[2]]
    }

    /** The path of an action, button or form submit, as the client follows it. */
    static String link(Map action) {
        "/${action.controller}/${action.action}?" + (action.params ?: [:]).collect { k, v -> "$k=${URLEncoder.encode("$v", 'UTF-8')}" }.join('&')
    }

    List follow(Map action) {
        screen(link(action))
    }

    String apiKeyOf(String agentName) {
        // An agent's API key is held by its system user, which is reached through the agent's
        // username.
        asUser('bob') { context.getBean(SecurityService).getUserByUsername(context.getBean(PrintingAgentService).getByName(agentName).username).apiKey }
    }

    /** A printer of a new agent, with a PDF job for each file. */
    TPrintingPrinter printerWithJobs(String name, File... files) {
        asUser('bob') {
            // Each printer gets a new agent named after it, so no two tests share an agent.
            TPrintingPrinter p = context.getBean(PrintingPrinterService).create(name: name, printingAgent: context.getBean(PrintingAgentService).create(name: name + ' Agent').id)
            files.each { context.getBean(PrintingPrintService).printPdf(p.id, it.path) }
            p
        }
    }

    /**
     * Polling with this body marks the agent as synced, which the agent list and synchronize tests
     * rely on.
     */
    static final String PRINTERS = '{"printers":[{"name":"P1","defaultPrinter":false,"online":true}]}'

    void "the agent list finds with '*', pages, shows each API key and offers synchronize to acknowledged agents"() {
        given:
        ['North Shop', 'South Shop', 'Storehouse'].each { screen("/printingAgent/onCreate?name=${URLEncoder.encode(it, 'UTF-8')}") }
        poll(apiKeyOf('South Shop'), PRINTERS)

        when:
        Map list = screen('/printingAgent/index?find=*th+sh*&max=1&offset=1')[1]

        then:
        list.table.total == 2
        list.table.rows*.cells*.name*.text == ['South Shop']
        list.table.rows[0].cells.apiKey == [text: apiKeyOf('South Shop'), tag: true]
        // South Shop has polled with printers, so it is offered synchronize, while North Shop,
        // never polled, is offered only delete.
        list.table.rows[0].actions.actions*.action == ['onDelete', 'onSynchronize']
        screen('/printingAgent/index?find=north')[1].table.rows[0].actions.actions*.action == ['onDelete']
        list.header.buttons.find { it.type == 'close' }.subMap('controller', 'action') == [controller: 'printingPrinter', action: 'index']
    }

    void "an agent is created through its form; an empty or a taken name is refused"() {
        expect:
        screen('/printingAgent/create')[1].form.fields.collect { it.subMap('id', 'required') } == [[id: 'name', required: true]]
        // An empty name is refused with 422, and the helper turns that body into null.
        screen('/printingAgent/onCreate?name=')[0..1] == [422, null]
        screen('/printingAgent/onCreate?name=Kiosk')[1].table.rows.find { it.cells.name.text == 'Kiosk' }.cells.apiKey.text == apiKeyOf('Kiosk')
        screen('/printingAgent/onCreate?name=Kiosk')[0] == 422
    }

    void "an agent is edited through its form, its API key read-only"() {
        given:
        screen('/printingAgent/onCreate?name=Annex')
        Map row = screen('/printingAgent/index?find=Annex')[1].table.rows[0]

        when:
        Map form = follow(row.actions.defaultAction)[1].form

        then:
        form.fields.collectEntries { [it.id, [it.value, it.readonly]] } == [name: ['Annex', false], apiKey: [apiKeyOf('Annex'), true]]

        // The controller is set, and the new name is laid over the submit's own params, before the
        // submit is followed.
        when:
        follow(form.submit + [controller: 'printingAgent', params: form.submit.params + [name: 'Annex West']])

        then:
        screen('/printingAgent/index?find=Annex')[1].table.rows*.cells*.name*.text == ['Annex West']
    }

    void "a deleted agent and its system user are gone, also when the user was already gone"() {
        given:
        screen('/printingAgent/onCreate?name=Booth')
        String key = apiKeyOf('Booth')

        // The first row action is delete, and following it lands on the refreshed list.
        when:
        Map list = follow(screen('/printingAgent/index?find=Booth')[1].table.rows[0].actions.actions[0])[1]

        then:
        list.table.total == 0
        // Deleting the agent removes its system user too, so its key now gets 401.
        poll(key).messageCode == 401

        when: 'an agent whose user no longer exists is deleted'
        screen('/printingAgent/onCreate?name=Orphan')
        // The user is removed without going through the agent, so the delete below has to cope
        // with a missing user.
        asUser('bob') { context.getBean(SecurityService).deleteUser(context.getBean(PrintingAgentService).getByName('Orphan').username) }
        List answer = follow(screen('/printingAgent/index?find=Orphan')[1].table.rows[0].actions.actions[0])

        then:
        answer[0] == 200
        answer[1].table.total == 0
    }

    void "a synchronized agent is asked to sync again on its next poll, and the printer list opens"() {
        given:
        screen('/printingAgent/onCreate?name=Harbour')
        String key = apiKeyOf('Harbour')
        poll(key, PRINTERS)
        Map row = screen('/printingAgent/index?find=Harbour')[1].table.rows[0]

        expect:
        poll(key).messageCode == 0
        // Index 2 is the path after redirects, so synchronize ends on the printer list.
        follow(row.actions.actions.find { it.action == 'onSynchronize' })[2] == '/printingPrinter/index'
        // The synced agent polled 0 before, and after synchronize its next poll gets 1, asking it
        // to sync again.
        poll(key).messageCode == 1
    }

    void "a printer's queue lists unprinted jobs first, remembers its printed filter, shows, toggles and deletes jobs"() {
        given: 'a printer with two PDF jobs, one printed'
        File first = File.createTempFile('first', '.pdf'), second = File.createTempFile('second', '.pdf')
        first.text = '%PDF first'
        PrintingPrintService printService = context.getBean(PrintingPrintService)
        TPrintingPrinter printer = printerWithJobs('Queue', first, second)
        // Marking the second job printed leaves only the first job in the default, unprinted
        // listing.
        asUser('bob') { printService.update(id: printService.list(printer: printer.id).find { it.filename == second.name }.id, printed: true) }
        String queue = "/printingQueue/index?printerId=${printer.id}"

        expect:
        screen('/printingQueue/index')[0] == 400
        screen(queue)[1].table.rows*.cells*.filename*.text == [first.name]
        // The row's default action streams the job file, so the body is the first file's text.
        http(link(screen(queue)[1].table.rows[0].actions.defaultAction), [Authorization: 'bob:bob'])[1] == '%PDF first'
        screen('/printingQueue/viewPrint?filename=../print/' + first.name)[0] == 404

        when: 'the unprinted job is toggled, then the printed jobs are listed'
        Map afterToggle = follow(screen(queue)[1].table.rows[0].actions.actions.find { it.action == 'onTogglePrinted' })[1]
        // This request stores the printed filter in the session. The plain queue path below then
        // lists printed jobs because the filter is remembered.
        screen(queue + '&printedList=printed.yes')
        Map printed = screen(queue)[1]

        then: 'the printed filter is remembered'
        // Right after the toggle the list still shows unprinted jobs, and its only unprinted job
        // is now printed, so no rows remain.
        afterToggle.table.rows == []
        printed.table.rows*.cells*.filename*.text as Set == [first.name, second.name] as Set

        when: 'the first job is deleted'
        Map afterDelete = follow(printed.table.rows.find { it.cells.filename.text == first.name }.actions.actions.find { it.action == 'onDelete' })[1]

        then:
        afterDelete.table.rows*.cells*.filename*.text == [second.name]
        // Deleting a job also deletes its file in the queue folder.
        !new File(asUser('bob') { printService.printQueueDirectory } + first.name).exists()
    }

    void "the printer list finds with '*' and shows a synced agent's printers with its name; a row opens the printer's queue"() {
        given:
        screen('/printingAgent/onCreate?name=Dock')
        poll(apiKeyOf('Dock'), '{"printers":[{"name":"Dock Label"},{"name":"Dock Office"}]}')

        when:
        Map list = screen('/printingPrinter/index?find=dock*lab')[1]

        then:
        list.table.total == 1
        // The agent column shows the agent's name rather than its id.
        list.table.rows[0].cells.subMap('name', 'printingAgent')*.value*.text == ['Dock Label', 'Dock']
        follow(list.table.rows[0].actions.defaultAction)[1].header.text == 'Dock Label'
        // The printer list has no header buttons at all.
        list.header.buttons == []
    }

    void "emptying a printer's queue removes its jobs and their files, and the printer stays"() {
        given:
        File job = File.createTempFile('job', '.pdf')
        TPrintingPrinter printer = printerWithJobs('Empty', job)
        Map queue = screen("/printingQueue/index?printerId=${printer.id}")[1]

        // Empty queue is an entry in the queue screen's action bar, and it returns to the printer
        // list.
        when:
        Map list = follow(queue.table.actionbar.find { it.action == 'onEmptyQueue' })[1]

        then:
        list.table.rows*.cells*.name*.text.contains('Empty')
        asUser('bob') { context.getBean(PrintingPrintService).list(printer: printer.id) } == []
        !new File(asUser('bob') { context.getBean(PrintingPrintService).printQueueDirectory } + job.name).exists()
    }

    void "a printer with jobs is deleted, its jobs first"() {
        given:
        TPrintingPrinter printer = printerWithJobs('Gone', File.createTempFile('gone', '.pdf'))

        when:
        Map list = follow(screen('/printingPrinter/index?find=Gone')[1].table.rows[0].actions.actions.find { it.action == 'onDelete' })[1]

        then:
        list.table.total == 0
        asUser('bob') { context.getBean(PrintingPrintService).list(printer: printer.id) } == []
    }

    void "a user without ROLE_PRINTING is refused the agent, queue and printer screens"() {
        // Each path is requested by a user without ROLE_PRINTING, and each request gets 403.
        expect:
        http(path, [Authorization: 'carol:carol'])[0] == 403

        where:
        path << ['/printingAgent/onCreate?name=X', '/printingQueue/index?printerId=1', '/printingPrinter/index']
    }
}
