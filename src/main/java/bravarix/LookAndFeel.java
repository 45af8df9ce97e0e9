package bravarix;

/**
 * The platform look a row painter hands on to the parts it paints with, beside the theme's colours;
 * rows carry it through unread.
 */
public final class LookAndFeel {
}
