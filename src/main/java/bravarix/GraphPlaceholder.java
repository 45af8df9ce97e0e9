package bravarix;

/**
 * Empty class with no members.
 */
class GraphPlaceholder
{
}
