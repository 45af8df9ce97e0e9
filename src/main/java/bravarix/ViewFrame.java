package bravarix;

/**
 * The frame of a repository view: its services, name, listener, icons and refresher.
 */
final class ViewFrame {
	private final ViewServices services;
	private final String name;
	private final ViewListener listener;
	private final Icons icons;
	private final ViewRefresher refresher;

	/**
	 * Stores the five values as given; the class has no method reading them.
	 */
	ViewFrame(ViewServices services, String name, ViewListener listener, Icons icons, ViewRefresher refresher) {
		this.services = services;
		this.name = name;
		this.listener = listener;
		this.icons = icons;
		this.refresher = refresher;
	}
}
