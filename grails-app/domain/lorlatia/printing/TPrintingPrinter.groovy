/*
 * Maps a printer owned by a printing agent as a multi-tenant GORM domain class holding identity,
 * status flags and page geometry. Getters replace unset geometry with PrintUtils defaults, so the
 * stored columns may stay null.
 */
package lorlatia.printing

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import grails.gorm.MultiTenant
import java.time.LocalDateTime

/**
 * Keeps GORM bookkeeping and the tenant id out of serialized JSON.
 */
@JsonIgnoreProperties(['dirtyPropertyNames', 'errors', 'dirty', 'attached', 'version', 'properties', 'metaClass', 'tenantId', 'dbo'])
class TPrintingPrinter implements MultiTenant<TPrintingPrinter> {

    String name
    String description
    Boolean defaultPrinter
    LocalDateTime dateConnected
    String roleGroup
    Boolean enabled
    Boolean online

    Float width
    Float height
    Float leftMargin
    Float topMargin
    Integer rotation
    Integer orientation

    TPrintingAgent printingAgent

    static belongsTo = [printingAgent: TPrintingAgent]

    /**
     * Elvis also treats a stored 0 as unset, so a width of 0 returns DEFAULT_WIDTH.
     */
    Float getWidth() {
        return this.width ?: PrintUtils.DEFAULT_WIDTH
    }

    Float getHeight() {
        return this.height ?: PrintUtils.DEFAULT_HEIGHT
    }

    Float getLeftMargin() {
        return this.leftMargin ?: PrintUtils.DEFAULT_LEFT
    }

    Float getTopMargin() {
        return this.topMargin ?: PrintUtils.DEFAULT_TOP
    }

    /**
     * The explicit null check keeps a stored 0, unlike the size and margin getters.
     */
    Integer getRotation() {
        return this.rotation == null ? PrintUtils.DEFAULT_ROTATION : this.rotation
    }

    Integer getOrientation() {
        return this.orientation == null ? PrintUtils.DEFAULT_ORIENTATION : this.orientation
    }

    /**
     * Names only have to be unique among printers of the same agent; enabled has no nullable rule,
     * so it stays required.
     */
    static constraints = {
        name unique: ['printingAgent']
        description nullable: true
        width nullable: true
        height nullable: true
        leftMargin nullable: true
        topMargin nullable: true
        rotation nullable: true
        orientation nullable: true
        defaultPrinter nullable: true
        dateConnected nullable: true
        roleGroup nullable: true
        online nullable: true
    }
}
