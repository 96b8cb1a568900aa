/*
 * Declares a checked exception with no fields or constructors of its own.
 */
package pl.velrano.iitis.hedgeelleth.compiler.util.exception;

public class ParseException extends Exception {
}
