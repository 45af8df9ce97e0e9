package bravarix;

/**
 * What a ref spec is paired with.
 */
interface Target
{
}
