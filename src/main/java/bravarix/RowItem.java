package bravarix;

/**
 * A graph row that has label text of its own.
 */
public interface RowItem extends GraphEntry {
}
