/*
 * Stores a tenant-scoped print job owned by a printer, with its copy count, printed flag, type,
 * file and optional template; Jackson skips GORM's internal properties when serializing it.
 */
package lorlatia.printing

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import grails.gorm.MultiTenant

import java.time.LocalDateTime

@JsonIgnoreProperties(['dirtyPropertyNames','errors','dirty','attached','version','properties','metaClass','tenantId','dbo'])
class TPrintingPrint implements MultiTenant<TPrintingPrint> {
    static belongsTo = [printer:TPrintingPrinter]
    static transients = ['printerId']

    /**
     * GORM sets this automatically on first save.
     */
    LocalDateTime dateCreated

    Integer quantity
    Boolean printed
    PrintingPrintType type
    String filename
    String template

    TPrintingPrinter printer


    /**
     * Only template may be null; GORM requires every other persisted property by default.
     */
    static constraints = {
        template nullable:true
    }
}
