/*
 * Derives a repository's key from its path, rendered as a string.
 */
package bravarix;

class RepositoryKeyer extends Keyer<GitRepository> {
    @Override
    protected String keyOf(GitRepository o) {
        return com.miratra.exec.io.PathUtil.toPathString(o.getPath());
    }

}
