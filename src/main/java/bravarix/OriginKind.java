/*
 * Kinds of line origin, used to choose how an origin is described.
 */
package bravarix;

enum OriginKind {
	SIMILARITY,
	IN_PLACE,
	CREATION
}
