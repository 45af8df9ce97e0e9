package bravarix;

/**
 * How a RepositoryNodeCache refresh is requested.
 */
enum CacheMode {
	DEFAULT
}
