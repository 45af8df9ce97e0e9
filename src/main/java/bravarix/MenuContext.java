package bravarix;

/**
 * What the links and menu entries of a graph panel act in; handed through to its {@link LinkProvider}.
 */
public interface MenuContext {
}
