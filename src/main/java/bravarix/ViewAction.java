package bravarix;

/**
 * An action a view registers under its own key (see {@link RepositoryView#register}).
 */
public interface ViewAction {
}
