package bravarix;

/**
 * The credentials of a repository's remotes, handed to the delegates that act on the repository.
 */
public interface Credentials {
}
