/*
 * Stand-in for the lorlatia framework's LinkGeneratorAware trait (the maker's framework is not
 * served). The printing services implement it, but call none of its members.
 */
package lorlatia.core

trait LinkGeneratorAware {
}
