package bravarix;

/** Link back to its owning CanonicalRef. */
class RefLink {
	/**
	 * The canonical this link was created for.
	 */
	final CanonicalRef ref;

	public RefLink(CanonicalRef ref) {
		this.ref = ref;
	}

	@Override
	public String toString() {
		return ref.toString();
	}
}
