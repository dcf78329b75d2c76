/*
 * Exercises the agent API end to end over HTTP: key checks, printer sync, queue delivery, job
 * results, and downloads from the tenant's public folder. Message codes tell the states apart: 401
 * for no key or an unknown key, -1 for a key whose user has no agent, 1 while the agent still has
 * to sync, and 0 once it has.
 */
package lorlatia.printing

import lorlatia.security.SecurityService

class PrintingQueueApiSpec extends RunningApplicationSpec {

    void "an agent is refused without a valid key, syncs its printers, gets its queue and reports jobs printed"() {
        given:
        SecurityService securityService = context.getBean(SecurityService)
        PrintingPrinterService printerService = context.getBean(PrintingPrinterService)
        TPrintingAgent agent = asUser('alice') { context.getBean(PrintingAgentService).create(name: 'Shop API') }
        String key = securityService.getUserByUsername(agent.username).apiKey
        String keyWithoutAgent = asUser('alice') { securityService.createSystemUser(username: 'demo/noAgent') }.apiKey

        expect:
        poll(null).messageCode == 401
        poll('unknown').messageCode == 401
        poll(keyWithoutAgent).messageCode == -1
        poll(key).messageCode == 1

        when: 'the agent reports its printers'
        Map synced = poll(key, '{"printers":[{"name":"P1","defaultPrinter":false,"online":false},{"name":"P2","defaultPrinter":true,"online":true}]}')
        Map groups = asUser('alice') { printerService.list(printingAgent: agent.id).collectEntries { [it.name, [it.roleGroup, it.online]] } }

        then: 'the default printer gets the users group; each keeps its reported online flag'
        synced.messageCode == 0
        groups == [P1: [null, false], P2: ['users', true]]

        when: 'a job is queued on P2'
        File pdf = File.createTempFile('invoice', '.pdf')
        asUser('alice') { context.getBean(PrintingPrintService).printPdf(printerService.getByName('P2', agent.id).id, pdf.path) }
        Map queue = poll(key)

        then: 'the acknowledged agent gets it with the page geometry'
        queue.messageCode == 0
        queue.printers.size() == 1
        // The synced printer was given no size, and the agent receives 210 by 297 with no rotation
        // entry in the map.
        queue.printers[0].subMap('name', 'width', 'height', 'rotation') == [name: 'P2', width: 210, height: 297]
        queue.printers[0].queue.collect { it.subMap('type', 'filename', 'quantity') } == [[type: 'PDF', filename: pdf.name, quantity: 1]]

        when:
        def id = queue.printers[0].queue[0].id

        then: 'a reported job is printed and leaves the queue; an unknown one is an error'
        // The GString puts the numeric id into the JSON. The answer echoes it with OK, while -5,
        // which matches no job, comes back with ERR.
        poll(key, """{"result":{"id":$id}}""").result == [id: id, result: 'OK']
        poll(key, '{"result":{"id":-5}}').result == [id: -5, result: 'ERR']
        // After the OK report the printed job is no longer delivered, so no printer is listed.
        poll(key).printers == []
    }

    void "an agent downloads files of its tenant's public folder, and nothing outside it"() {
        given:
        String key = asUser('alice') { context.getBean(SecurityService).createSystemUser(username: 'demo/downloader') }.apiKey
        String dir = asUser('alice') { context.getBean(PrintingPrintService).printQueueDirectory }
        new File(dir + 'labels.csv').text = 'code\nA1\n'

        expect:
        http('/printingQueue/downloadResource?pathname=print/labels.csv', ['Auth-Token': key])[0..1] == [200, 'code\nA1\n']
        http('/printingQueue/downloadResource?pathname=print/labels.csv', ['Auth-Token': 'unknown'])[0] == 401
        // A pathname that climbs out with '..' gets a 404 rather than the file.
        http('/printingQueue/downloadResource?pathname=../demo/print/labels.csv', ['Auth-Token': key])[0] == 404
    }
}
