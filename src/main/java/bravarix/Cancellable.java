/*
 * Marker interface that adds no members to RefSource.
 */
package bravarix;

public interface Cancellable extends RefSource
{
}
