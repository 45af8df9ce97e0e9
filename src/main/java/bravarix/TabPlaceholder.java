package bravarix;

/**
 * Has no members and holds no state.
 */
class TabPlaceholder
{
}
