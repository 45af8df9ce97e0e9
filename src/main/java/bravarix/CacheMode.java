package bravarix;

public enum CacheMode {
	/** Rebuild only when the refs changed since the last build. */
	DEFAULT
}
