package bravarix;

/**
 * The program's help: whether the views show their inline help texts (preference "q.inlinehelp.enabled").
 */
public class HelpService {
	public boolean isInlineHelpEnabled() {
		// Enabled unless the preference is set to false.
		return Preferences.getBoolean("q.inlinehelp.enabled", true);
	}
}
