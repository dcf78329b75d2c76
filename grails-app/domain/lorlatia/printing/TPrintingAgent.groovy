/*
 * Tenant-scoped GORM domain entity for a printing agent, with a unique name, an optional unique
 * username, an optional acknowledgement time and many printers.
 */
package lorlatia.printing

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import grails.gorm.MultiTenant

import java.time.LocalDateTime

/**
 * Keeps GORM bookkeeping and tenant properties out of Jackson JSON output.
 */
@JsonIgnoreProperties(['dirtyPropertyNames', 'errors', 'dirty', 'attached', 'version', 'properties', 'metaClass', 'tenantId', 'dbo'])
class TPrintingAgent implements MultiTenant<TPrintingAgent> {

	String name
	String username
	LocalDateTime dateAcknowledged
	
	static hasMany = [printers: TPrintingPrinter]
	
    static constraints = {
		username nullable: true, unique: true
		name unique: true
		dateAcknowledged nullable:true
    }
	
	static transients = [
	]
}
