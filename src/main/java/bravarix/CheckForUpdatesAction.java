package bravarix;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import com.miratra.exec.io.PathUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Help|Check for Updates: asks the update server of the setting "update.serverUrl" for its newest version
 * ("latest"), and when its build is newer than the running one, downloads the bundle and offers to upgrade. The
 * upgrade runs the updater through the launcher of the platform, with administrator rights where the installation
 * can't be written otherwise, and tells how it went.
 */
public final class CheckForUpdatesAction extends Action
{
	private static final String SERVER_KEY = "update.serverUrl";

	private final ActionListener actions;

	public CheckForUpdatesAction(@NotNull ActionListener actions)
	{
		this.actions = actions;
		setText("Check for Updates...");
	}

	@Override
	protected void execute()
	{
		final LauncherPaths paths = LauncherPaths.fromPreferences();
		final Thread check = new Thread(() -> {
			try {
				final UpdateInfo update = check();
				if (update == null) {
					tell(SWT.ICON_INFORMATION, Product.getName() + " is up to date.");
					return;
				}
				final Path bundle = download(update, paths);
				Context.invokeLater(() -> offer(update, bundle, paths), null);
			}
			catch (IOException ex) {
				Build.getLog().warn("Update check failed", ex);
				tell(SWT.ICON_ERROR, "Checking for updates failed: " + ex.getMessage());
			}
		}, "update check");
		check.setDaemon(true);
		check.start();
	}

	/** The server's newest version, or null when it is not newer than the running build. */
	@Nullable
	static UpdateInfo check() throws IOException
	{
		final String server = Preferences.getString(SERVER_KEY, null);
		if (server == null) {
			throw new IOException("No update server is set (" + SERVER_KEY + ").");
		}
		final URL base = new URL(server.endsWith("/") ? server : server + "/");
		final Properties answer = new Properties();
		try (InputStream in = open(new URL(base, "latest")).getInputStream()) {
			answer.load(in);
		}
		final UpdateInfo update = UpdateInfo.parse(answer, base);
		return update.getBuild() > BuildInfo.getInstance().getBuildNumber() ? update : null;
	}

	/** Downloads the update's bundle into the update folder. */
	@NotNull
	static Path download(@NotNull UpdateInfo update, @NotNull LauncherPaths paths) throws IOException
	{
		Files.createDirectories(paths.getUpdateDir());
		final Path bundle = paths.getFile("bundle.tar.gz");
		try (InputStream in = open(update.getBundleUrl()).getInputStream()) {
			Files.copy(in, bundle, StandardCopyOption.REPLACE_EXISTING);
		}
		return bundle;
	}

	private static URLConnection open(URL url) throws IOException
	{
		return Connections.open(url, ProxySettings.fromPreferences(), ConnectionSettings.fromPreferences());
	}

	private void offer(UpdateInfo update, Path bundle, LauncherPaths paths)
	{
		if (!new UpgradePrompt(paths, update, update.getBuild(), actions).show()) {
			return;
		}
		final UpdateLauncher launcher = Platform.isMac() ? new MacUpdateLauncher() : new LinuxUpdateLauncher();
		final boolean elevated = launcher.supportsElevation() && !Files.isWritable(paths.getInstallDir());
		if (!elevated && !new ExecutePrompt(PathUtil.getPathString(paths.getFile("launcher.sh"))).show()) {
			return;
		}
		final Thread upgrade = new Thread(() -> {
			try {
				install(paths, bundle, launcher, elevated);
				tell(SWT.ICON_INFORMATION, Product.getName() + " " + update.getVersion() + " is installed and started.");
			}
			catch (IOException | InterruptedException ex) {
				Build.getLog().warn("Upgrade failed", ex);
				tell(SWT.ICON_ERROR, "The upgrade failed: " + (ex instanceof UpdaterException failure ? failure.describe() : ex.getMessage())
				                     + "\n" + readStatus(paths));
			}
		}, "upgrade");
		upgrade.setDaemon(true);
		upgrade.start();
	}

	/**
	 * Writes the launcher script that runs the updater and then the installed program, and runs it: elevated through
	 * the launcher, else directly. It returns once both ran.
	 */
	static boolean install(@NotNull LauncherPaths paths, @NotNull Path bundle, @NotNull UpdateLauncher launcher, boolean elevated) throws IOException, InterruptedException
	{
		final Path started = paths.getFile("java.tmp");
		final Path lock = paths.getFile("lock");
		Files.writeString(started, "");
		Files.writeString(lock, "");
		Files.deleteIfExists(paths.getFile("status.txt"));
		final Path program = paths.getInstallDir().resolve(UpdaterWindow.LAUNCHER);
		final String updater = "-cp '" + codeLocation(UpdaterWindow.class) + java.io.File.pathSeparator + codeLocation(Display.class) + "' "
		                       + UpdaterWindow.class.getName() + " '" + bundle + "' '" + paths.getInstallDir() + "' '" + started + "'";
		final Path jre = Paths.get(System.getProperty("java.home"));
		final Path script = launcher.createLauncherScript(updater, program, program, jre, paths.getUpdateDir(), paths.getFile("status.txt"),
		                                                  paths.getFile("updater.log"), started, lock, elevated);
		if (!elevated) {
			return UpdateLauncher.launchDirectly(script, paths.getUpdateDir(), paths.getFile("out.log"), paths.getFile("err.log"));
		}
		return launcher.runElevated(script, program, program, paths.getUpdateDir(), 0, paths.getUpdateDir(), System.currentTimeMillis(),
		                            paths.getFile("updater.log"), null, paths.getFile("status.txt"), paths.getFile("out.log"), paths.getFile("err.log"),
		                            started, lock, new InstallationFiles(paths.getInstallDir()), paths.getInstallDir());
	}

	private static String codeLocation(Class<?> type)
	{
		try {
			return Paths.get(type.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
		}
		catch (java.net.URISyntaxException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** The status line the scripts left, if any. */
	@NotNull
	static String readStatus(@NotNull LauncherPaths paths)
	{
		try {
			return Files.readString(paths.getFile("status.txt")).trim();
		}
		catch (IOException ex) {
			return "";
		}
	}

	private void tell(int icon, String message)
	{
		Context.invokeLater(() -> {
			final MessageBox box = new MessageBox(actions.getShell(), icon | SWT.OK);
			box.setText("Check for Updates");
			box.setMessage(message);
			box.open();
		}, null);
	}
}
