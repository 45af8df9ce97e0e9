/*
 * Implements RowFormatter with an empty body, so it declares no members of its own.
 */
package bravarix;

public class DefaultRowFormatter implements RowFormatter {
}
