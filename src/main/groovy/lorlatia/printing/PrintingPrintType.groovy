/*
 * The kind of a print job: a NiceLabel CSV with its label template, or a PDF.
 */
package lorlatia.printing

enum PrintingPrintType {
    NICE_LABEL,
    PDF
}
