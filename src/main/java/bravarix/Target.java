package bravarix;

/**
 * What a PatternSpec is paired with.
 */
interface Target
{
}
