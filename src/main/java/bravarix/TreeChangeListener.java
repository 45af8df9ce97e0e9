/*
 * Receives each change DiffTreeWalker reports and is asked about cancellation per visited path.
 */
package bravarix;

public interface TreeChangeListener extends CancelChecker {

    void onChange(TreeChange change);
}
