package bravarix;

/**
 * Who hears of a view's activity: the window's context.
 */
public interface ViewListener {
}
