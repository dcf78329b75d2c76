/*
 * Stand-in for the lorlatia framework's ExportUtils, handing on to commons-csv.
 */
package lorlatia.commons.importexport

import org.apache.commons.csv.CSVFormat
import org.apache.commons.csv.CSVPrinter

class ExportUtils {

    /** Writes the columns as header, then a line per record, each passed to the closure first. */
    static void toCsv(String pathname, List records, List columns, Map options, Closure closure) {
        new File(pathname).withWriter('UTF-8') { Writer writer ->
            CSVPrinter printer = new CSVPrinter(writer, CSVFormat.DEFAULT)
            printer.printRecord(columns)
            for (record in records) {
                closure.call(record)
                printer.printRecord(columns.collect { record[it] })
            }
            printer.flush()
        }
    }
}
