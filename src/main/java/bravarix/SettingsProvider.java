package bravarix;

/** Gives access to the settings that supply a line differ. */
public interface SettingsProvider {
    /**
     * Settings returns itself here, so any Settings can be passed as a provider.
     */
    Settings getSettings();
}
