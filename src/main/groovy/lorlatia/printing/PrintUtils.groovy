/*
 * Holds default printing page settings: size and offsets in millimetres, zero rotation and
 * portrait orientation, all assigned once in the static initializer.
 */
package lorlatia.printing

import groovy.util.logging.Slf4j

import java.awt.print.PageFormat

@Slf4j
class PrintUtils {
    
    static final Float DEFAULT_WIDTH
    static final Float DEFAULT_HEIGHT
    
    static final Float DEFAULT_LEFT
    static final Float DEFAULT_TOP
    
    static final Integer DEFAULT_ROTATION
    static final Integer DEFAULT_ORIENTATION
    
    static {
        
        // MM
        DEFAULT_WIDTH = 210.0f
        // 210 by 297 mm is an A4 sheet.
        DEFAULT_HEIGHT = 297.0f
        
        // MM
        DEFAULT_LEFT = 0.0f
        DEFAULT_TOP = 0.0f
        
        DEFAULT_ROTATION = 0
        DEFAULT_ORIENTATION = PageFormat.PORTRAIT
    }
}
