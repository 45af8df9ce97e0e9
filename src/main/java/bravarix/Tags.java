package bravarix;

/**
 * The second source of changes for previous/next change (see {@link Branches}).
 */
public class Tags extends Branches {
}
