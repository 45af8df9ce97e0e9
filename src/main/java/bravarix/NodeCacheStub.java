/*
 * Declares an empty package-private class with no fields or methods.
 */
package bravarix;

class NodeCacheStub
{
}
