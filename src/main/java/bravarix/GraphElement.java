package bravarix;

/**
 * Something a ref style is chosen for (see {@link RefColorProvider}).
 */
public interface GraphElement {
}
