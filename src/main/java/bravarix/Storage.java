package bravarix;

/**
 * The window's display settings its tables show values with, such as the date format of a date column.
 */
public interface Storage extends DateFormatProvider {
}
