package bravarix;

/**
 * A row of the commit graph as the row renderer sees it.
 */
public interface GraphEntry extends GraphElement {
}
