/*
 * Kinds of change a traced path can show between a commit and a parent.
 */
package bravarix;

enum ChangeKind {
  CHANGE, ADDITION, DELETION
}
