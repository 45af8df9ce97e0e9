/*
 * Supplies a GitRepo to callers through a single getter.
 */
package bravarix;

public interface RepositoryProvider
{
	GitRepo getRepository ();
}
