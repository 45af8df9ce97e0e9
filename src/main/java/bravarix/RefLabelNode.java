package bravarix;

/**
 * A label row of a graph node: the text shown and whether it names a remote ref.
 */
public class RefLabelNode {
	public final String text;
	/**
	 * Read by RefLabel.isRemote and isLocal; set once at construction.
	 */
	public final boolean remote;

	public RefLabelNode(String text, boolean remote) {
		this.text = text;
		this.remote = remote;
	}

	@Override
	public String toString() {
		return text;
	}
}
