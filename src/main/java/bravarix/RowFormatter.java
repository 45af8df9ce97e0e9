package bravarix;

/**
 * A row of a graph node that shows the node's commit line below its label rows.
 */
public interface RowFormatter {
}
