/*
 * Marks which end of the two-ended path search an entry came from.
 */
package bravarix;

enum Direction {
  from,
  to
}
