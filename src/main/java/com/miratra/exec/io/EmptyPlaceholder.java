/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.miratra.exec.io;

class EmptyPlaceholder {
}
