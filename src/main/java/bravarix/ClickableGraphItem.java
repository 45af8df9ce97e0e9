package bravarix;

/**
 * A graph item that is a link target of its own: clicking it goes to the {@link ItemClickHandler}.
 */
public interface ClickableGraphItem extends GraphItem {
}
