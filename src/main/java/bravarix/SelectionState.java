/*
 * The two states an item can have, with no third.
 */
package bravarix;

public enum SelectionState {
	unselected,
	selected
}
