/*
 * An enum of label styles with a single constant, plain.
 */
package bravarix;

public enum LabelStyle {
	plain
}
