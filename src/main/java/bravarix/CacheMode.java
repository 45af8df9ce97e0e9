package bravarix;

/**
 * How a TreeCache refresh is requested.
 */
enum CacheMode {
	DEFAULT
}
