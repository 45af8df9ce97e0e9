/*
 * Thread whose run method only runs the owning cache's fetch loop until that loop returns.
 */
package bravarix;

/*package*/ class FetchThread extends Thread {
	
	/*package*/ final AvatarCache owner;

	/*package*/ FetchThread(final AvatarCache owner, final String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.fetchLoop();
	}
	
}
