package bravarix;

/**
 * The state a TextRenderer describes an item in; the renderers here read none of it.
 */
public final class RenderContext {
}
