package bravarix;

/**
 * A change a ViewState holds per repository; the state compares the lists holding them by identity only.
 */
interface Change {
}
