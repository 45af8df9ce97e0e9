package bravarix;

/**
 * The second source of changes for previous/next change (see {@link ChangeSource}).
 */
public class Tags extends ChangeSource {
}
