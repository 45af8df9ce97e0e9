/*
 * Loads avatar images for email addresses in the background and hands them to bound controls. A
 * UI-thread request goes through scheduleIcon, which answers from the in-memory icons map, or else
 * shows a placeholder and records the binding as pending. One daemon fetch thread per cache waits
 * on the cache's monitor and takes a pending email. It loads that email's image from the disk
 * cache or the avatar server without holding the lock, then queues a UI-thread task that creates
 * the image, caches it and applies it to the waiting bindings. scheduleIcon, the fetch loop and
 * that task all synchronize on the cache itself.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.gui.theme.ControlThemes;
import com.miratra.q.gui.theme.Theme;
import com.miratra.exec.io.CopyingInputStream;
import com.miratra.exec.io.FileUtil;
import com.miratra.exec.io.PathUtil;
import com.miratra.sc.application.ApplicationContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AvatarCache {
	
	private static final Logger log = LoggerFactory.getLogger("smartgit.gravatarCache");
	
	/**
	 * Read once when the class loads; an empty value selects the gravatar-cache directory under
	 * the settings directory.
	 */
	private static final String CACHE_DIR = new
			 @QPropDescS(
					 key = "avatar.cache",
					 def = "",
					 desc = "Set this option if you want to use a different directory as cache for the " +
					 "avatar images than the default one (<settings-dir>/gravatar-cache). Note, " +
					 "that the Clear Cache command in the preferences allows the user to delete " +
					 "all files inside this directory!") AvatarCacheProperty()
			 .getValue();

	/**
	 * formatUrl fills {0} with the hex MD5 of the lowercase email and {1} with the scaled icon
	 * size.
	 */
	private static final String SERVER_URL = new
			 @QPropDescS(
					 key = "avatar.serverUrl",
					 def = "http://www.gravatar.com/avatar/{0}.jpg?s={1}",
					 desc = "The URL pattern for requesting the avatar displayed in the Log's *Details View*.\n\n" +
					 "# `{0}` will be replaced by the MD5-hash of the lowercase email\n" +
					 "# `{1}` will be replaced by the avatar size") AvatarServerUrlProperty()
			 .getValue();

	/**
	 * Link stored with each loaded icon; the default pattern uses only the hash and fixes the size
	 * in the URL.
	 */
	private static final String SERVER_CLICK_URL = new
			 @QPropDescS(
					 key = "avatar.serverUrl.click",
					 def = "http://www.gravatar.com/avatar/{0}.jpg?s=256",
					 desc = "The URL pattern for showing the avatar in the Log's *Details View*.\n\n" +
					 "# `{0}` will be replaced by the MD5-hash of the lowercase email\n" +
					 "# `{1}` will be replaced by the avatar size") AvatarClickUrlProperty()
			 .getValue();

	/**
	 * Logical size, limited to 8..256 by the property; the constructor multiplies it by the
	 * display scale.
	 */
	private static final int AVATAR_SIZE = new
			 @QPropDescI(
					 key = "avatar.size",
					 min = 8,
					 max = 256,
					 def = 64,
					 desc = "To change the size of the avatar image, change this option.") AvatarSizeProperty()
			 .getValue();
	
	/**
	 * Loaded icons by lowercase email. The null key maps to the empty icon from the constructor
	 * on, and a purge never removes it, so a null email is always served from here and never
	 * becomes pending.
	 */
	private final Map<String, AvatarIcon> icons = new HashMap<>();
	/**
	 * Together with the next map, forms a two-way index of waiting requests: each binding waits
	 * for at most one email, and each email maps to the bindings waiting for it.
	 */
	private final Map<String, Set<AvatarBinding>> pendingByEmail = new HashMap<>();
	private final Map<AvatarBinding, String> pendingEmailByBinding = new HashMap<>();
	/*package*/ final Set<AvatarBinding> bindings = new HashSet<>();
	
	/**
	 * Pixel size after scaling, e.g. 64 at scale 2 gives 128.
	 */
	private final int iconSize;
	/**
	 * Both fields hold the same drawn placeholder image.
	 */
	private final Image loadingIcon, emptyIcon;
	private final ConnectionSettings config;
	private final ProxySettings proxy;
	private final Display display;
	private final Path cacheDir;
	
	/**
	 * When false, only the disk cache is read and nothing is downloaded.
	 */
	private boolean enabled = true;
	/**
	 * Set by clearCaches; the fetch loop checks it before any pending email and purges.
	 */
	private boolean clearRequested;

	/**
	 * The caches made so far, which the Clear Cache command of the preferences clears.
	 */
	private static final Set<AvatarCache> caches = new HashSet<>();
	
	/**
	 * The fetch thread is started last, after every field has been set.
	 */
	public AvatarCache(
			final @NotNull ConnectionSettings config,
			final @NotNull ProxySettings proxy,
			final @NotNull Display display,
			final @NotNull ApplicationContext appContext) {
		this.config = config;
		this.proxy = proxy;
		this.display = display;
		
		Path cacheDirSetting =
				CACHE_DIR.length() > 0
					? PathUtil.toPath(CACHE_DIR)
					: null;
		// A configured path that isn't an existing directory is ignored with a warning, not
		// created.
		if (cacheDirSetting != null && !Files.isDirectory(cacheDirSetting)) {
			log.warn("Cache directory does not exist (using default one): " + cacheDirSetting.toString());
			cacheDirSetting = null;
		}
		
		cacheDir = cacheDirSetting != null
					? cacheDirSetting
					: appContext.getSettingsDirectory().resolve("gravatar-cache");
		
		final Theme theme = ControlThemes.getTheme(display);
		
		final int scale = DisplayUtil.getScale(display);
		iconSize = AVATAR_SIZE * scale;
		final Image img = new Image(display, iconSize, iconSize);
		final GC imgGc = new GC(img);
		try {
			final Color background = Objects.requireNonNullElse(theme.getColor("shell.background"), imgGc.getBackground());
			final Color foreground = Objects.requireNonNullElse(theme.getColor("shell.foreground"), imgGc.getForeground());

			imgGc.setBackground(background);
			imgGc.fillRectangle(0, 0, iconSize, iconSize);

			// Outline thickness follows the scale, e.g. 4 pixels at scale 2.
			final int borderSize = 2 * scale;

			
			// base 3/4 circle
			imgGc.setAntialias(SWT.ON);
			imgGc.setBackground(foreground);
			// At iconSize 128 the body oval spans x 16..112 and starts at y 80 with height 128, so
			// its lower part falls outside the image; the inset background oval leaves a
			// foreground outline of borderSize.
			imgGc.fillOval(iconSize / 8, iconSize * 5 / 8, iconSize * 3 / 4, iconSize);
			imgGc.setBackground(background);
			//noinspection SuspiciousNameCombination
			imgGc.fillOval(iconSize / 8 + borderSize, iconSize * 5 / 8 + borderSize, iconSize * 3 / 4 - 2 * borderSize, iconSize - 2 * borderSize);
			
			// head circle
			imgGc.setBackground(background);
			// Clears a margin of borderSize around the head; then a foreground disc at 32..96 and
			// a background disc at 36..92 (at iconSize 128) leave a ring.
			imgGc.fillOval(iconSize / 4 - borderSize, iconSize / 4 - borderSize, iconSize / 2 + 2 * borderSize, iconSize / 2 + 2 * borderSize);
			imgGc.setBackground(foreground);
			imgGc.fillOval(iconSize / 4, iconSize / 4, iconSize / 2, iconSize / 2);
			imgGc.setBackground(background);
			//noinspection SuspiciousNameCombination
			imgGc.fillOval(iconSize / 4 + borderSize, iconSize / 4 + borderSize, iconSize / 2 - 2 * borderSize, iconSize / 2 - 2 * borderSize);
		} finally {
			// The GC is freed even if a theme lookup or drawing call throws.
			imgGc.dispose();
		}
		
		Context.getResourceManager().register(img);
		
		loadingIcon = img;
		emptyIcon = img;

		// A null email gets the empty icon at once, with no link.
		icons.put(null, new AvatarIcon(emptyIcon, null, null));
		// Joins the static set under the lock that clearCaches holds while iterating it.
		synchronized (caches) {
			caches.add(this);
		}
		
		final FetchThread thread = new FetchThread(this, "gravatar-fetching-thread");
		thread.setPriority(Thread.MIN_PRIORITY);
		// A daemon thread doesn't keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}
	
	public boolean getEnabled() {
		return enabled;
	}
	
	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * The Clear Cache command of the preferences: each cache's fetch thread purges it (see
	 * purgeCache).
	 */
	public static void clearCaches() {
		// Locks the set, then each cache; setting the flag and calling notifyAll under the cache's
		// monitor wakes a fetch thread blocked in wait().
		synchronized (caches) {
			for (final AvatarCache cache : caches) {
				synchronized (cache) {
					cache.clearRequested = true;
					cache.notifyAll();
				}
			}
		}
	}
	
	public AvatarBinding bind(
			final @NotNull Control control,
			final @NotNull AvatarIconConsumer consumer) {
		return new AvatarBinding(this, control, consumer);
	}

	/*package*/ synchronized void scheduleIcon(
			@Nullable String email,
			final @NotNull AvatarBinding binding) {
		// Icons are applied to controls directly, so this must run on the UI thread.
		Context.assertUiThread();
		if (email != null) {
			// A fixed locale keeps keys and hashes stable; with Locale.US, 'I' becomes 'i', while
			// a Turkish locale would give a dotless i.
			email = email.toLowerCase(Locale.US);
		}
		final String emailLC = email;
		if (log.isDebugEnabled()) {
			log.debug(() -> "request to set gravatar for " + emailLC + " on " + FeatureFlags.toDebugString(binding));
		}
		
		// A repeat of the same pending email is dropped. A different email first detaches the
		// binding from the old email's set, so the older result can't overwrite the newer request.
		String oldEmail = pendingEmailByBinding.get(binding);
		if (oldEmail != null) {
			if (oldEmail.equals(email)) {
				log.debug(() -> "ignore, email already pending on " + FeatureFlags.toDebugString(binding));
				return;
			}
			final String oldEmailLC = oldEmail;
			log.debug(() -> "previous " + oldEmailLC + " was pending on " + FeatureFlags.toDebugString(binding));
			final Set<AvatarBinding> boundControls = pendingByEmail.get(oldEmail);
			Assertions.assertNotNull(boundControls);
			Assertions.assertTrue(boundControls.remove(binding));
			pendingEmailByBinding.remove(binding);
		}
		
		// Hit, including the null email: applied at once, and currentEmail is updated.
		final AvatarIcon icon = icons.get(email);
		if (icon != null) {
			log.debug(() -> "using cached icon for " + emailLC);
			binding.applyIcon(icon, true);
			return;
		}

		// Miss: show the placeholder now; currentEmail is updated so a purge can ask for it again.
		binding.applyIcon(new AvatarIcon(loadingIcon, email, null), true);
		
		pendingEmailByBinding.put(binding, email);
		pendingByEmail.computeIfAbsent(email, k -> new HashSet<>()).add(binding);
		if (log.isDebugEnabled()) {
			log.debug(() -> emailLC + " scheduled on " + FeatureFlags.toDebugString(binding));
		}
		
		// Wakes the fetch thread waiting on this monitor.
		notifyAll();
	}
	
	/*package*/ final void fetchLoop() {
		// Loops on the fetch thread until an interrupt during wait ends it.
		try {
			while (true) {
				String currentEmail;
				synchronized (this) {
					while (true) {
						// A null currentEmail tells the code after the lock to purge rather than
						// fetch.
						if (clearRequested) {
							clearRequested = false;
							currentEmail = null;
							break;
						}
						// Takes any pending email in HashMap order; it stays pending until the UI
						// task removes it.
						final Iterator<String> iterator = pendingByEmail.keySet().iterator();
						if (iterator.hasNext()) {
							currentEmail = iterator.next();
							break;
						}
						// Releases the monitor until scheduleIcon or clearCaches calls notifyAll.
						wait();
					}
				}
				
				if (currentEmail == null) {
					purgeCache();
					continue;
				}
					
				// Hashing and loading run outside the lock, so UI-thread requests aren't held up
				// by disk or network access.
				final String emailHash = md5Hex(currentEmail);
				final ImageData imgData;
				final String linkUrl;
				// Without a hash there is nothing to look up, and the email gets the empty icon
				// with no link.
				if (emailHash != null) {
					imgData = loadImageData(currentEmail, emailHash);
					linkUrl = formatUrl(emailHash, SERVER_CLICK_URL, iconSize);
				} else {
					imgData = null;
					linkUrl = null;
				}

				final String updateEmail = currentEmail;
				// Image creation and binding updates happen on the UI thread, under the same
				// monitor as scheduleIcon.
				Context.asyncExec(() -> {
					synchronized (this) {
						final Image img = imgData != null
								? new Image(display, imgData)
								: null;
						if (img != null) {
							Context.getResourceManager().register(img);
						}
							
						// A failed load is cached too, as the empty icon, so later requests for
						// that email are answered without another fetch.
						final AvatarIcon icon = new AvatarIcon(img != null ? img : emptyIcon, updateEmail, linkUrl);
						icons.put(updateEmail, icon);
						log.debug(() -> "cached icon for " + updateEmail);
							
						final Set<AvatarBinding> boundControls = pendingByEmail.get(updateEmail);
						if (boundControls == null) {
							return;
						}
						for (final AvatarBinding binding : boundControls) {
							log.debug(() -> "set icon for " + updateEmail + " on " + FeatureFlags.toDebugString(binding));
							// Bindings whose load failed keep the placeholder already shown; every
							// waiting binding is released either way.
							if (img != null) {
								binding.applyIcon(icon, true);
							}
							pendingEmailByBinding.remove(binding);
						}
						pendingByEmail.remove(updateEmail);
					}
				});
			}
		} catch (InterruptedException e) {
			log.error("interrupted", e);
		}
	}
	
	/**
	 * Runs on the fetch thread in three steps. A UI task resets each bound control to the empty
	 * icon and drops all cached icons except the null entry. Then the fetch thread deletes cache
	 * files. A second UI task asks again for each binding's current email, which now misses and
	 * goes pending.
	 */
	private void purgeCache() {
		Context.asyncExec(() -> {
			final AvatarIcon emptyObj = icons.get(null);

			for (final AvatarBinding binding : bindings) {
				// Passing false keeps currentEmail, so the last step asks for the same address.
				binding.applyIcon(emptyObj, false);
			}

			icons.entrySet().removeIf(entry -> entry.getKey() != null);
		});

		for (final Path pathToDelete : FileUtil.listFiles(cacheDir)) {
			// heuristically skip old cache files
			final String fileName = pathToDelete.getFileName().toString();
			// Names with '@' are the per-email files that loadImageData reads first; files without
			// '@', such as the hash-named downloads, are deleted.
			if (fileName.contains("@")) {
				log.info("Skipping cache file " + pathToDelete);
				continue;
			}

			try {
				// A failed delete is logged, and the loop moves on to the next file.
				Files.deleteIfExists(pathToDelete);
				log.info("Deleted cached file " + pathToDelete);
			} catch (IOException e) {
				log.warn("Failed to delete cached file " + pathToDelete, e);
			}
		}
		
		Context.asyncExec(() -> {
			for (final AvatarBinding binding : bindings) {
				scheduleIcon(AvatarBinding.getCurrentEmail(binding), binding);
			}
		});
	}
	
	/**
	 * Tries three sources in order and returns the first that decodes: a file named after the
	 * email, a file named after the hash, then the server. Returns null if downloading is disabled
	 * or every source fails.
	 */
	@Nullable
	private ImageData loadImageData(
			final String email,
			final String emailHash) {
		try {
			// The email file is read only if its normalized path still lies under the base; e.g.
			// an email such as ../x resolves outside and is skipped.
			final Path baseDir = cacheDir.toAbsolutePath().normalize();
			Path path = baseDir.resolve(email + ".jpg").normalize();
			if (path.startsWith(baseDir) && Files.isRegularFile(path)) {
				try {
					try (final InputStream in = Files.newInputStream(path)) {
						return new ImageData(in);
					}
				} catch (Exception e) {
					log.error("Failed to load " + path);
					PathUtil.deleteQuietly(path);
				}
			}
		} catch (InvalidPathException ignored) {
			log.warn("Could not read image from file for email " + StringEscapes.quoteOptional(email, true));
		}

		final Path hashPath = cacheDir.resolve(emailHash + ".jpg");
		if (Files.isRegularFile(hashPath)) {
			try {
				try (final InputStream in = Files.newInputStream(hashPath)) {
					return new ImageData(in);
				}
			} catch (Exception e) {
				log.error("Failed to load " + hashPath);
				PathUtil.deleteQuietly(hashPath);
			}
		}

		// Disk copies are used even when disabled; only the download is skipped.
		if (!enabled) {
			log.debug(() -> "gravatar cache disabled.");
			return null;
		}

		final String serverUrl = formatUrl(emailHash, SERVER_URL, iconSize);
		if (serverUrl == null) {
			return null;
		}

		// If the directory can't be created, the download still runs without writing a cache file.
		Path cachePath = hashPath;
		try {
			Files.createDirectories(cacheDir);
		} catch (IOException ex) {
			log.warn("Failed to create cache directory " + cacheDir, ex);
			cachePath = null;
		}

		try {
			// ImageData reads the response through cacheStream, so the bytes it consumes are
			// written to the hash file at the same time.
			try (final InputStream response = Connections.open(new URL(serverUrl), proxy, config).getInputStream(); final InputStream in = cacheStream(cachePath, response)) {
				return new ImageData(in);
			}
		} catch (Exception e) {
			log.error("could not read " + serverUrl, e);
			// Deletes a partly written cache file, so a truncated image isn't loaded next time.
			if (cachePath != null) {
				PathUtil.deleteQuietly(cachePath);
			}
		}

		return null;
	}

	// copies the stream into the cache file while it is read
	private InputStream cacheStream(@Nullable Path cacheFile, InputStream in) throws IOException {
		return cacheFile != null ? new CopyingInputStream(in, Files.newOutputStream(cacheFile)) : in;
	}

	@Nullable
	private String formatUrl(String emailHash, String urlPattern, int size) {
		String serverUrl = null;
		try {
			// The size is passed as a String, so it is inserted as is, without number formatting;
			// e.g. the default pattern with 128 gives .../avatar/<hash>.jpg?s=128. A malformed
			// pattern is logged and yields null.
			serverUrl = MessageFormat.format(urlPattern, emailHash, String.valueOf(size));
		} catch (IllegalArgumentException e) {
			log.error("error formatting " + urlPattern, e);
		}
		return serverUrl;
	}

	@Nullable
	private static String md5Hex(final String input) {
		final byte[] bytes = md5Bytes(input);
		if (bytes == null) {
			return null;
		}
		return toHex(bytes);
	}

	private static String toHex(byte[] bytes) {
		final StringBuilder sb = new StringBuilder();
		for (final byte b : bytes) {
			// The mask in appendHexDigit removes sign extension: byte 0xA3 is -93, -93 >> 4 is -6,
			// and -6 & 0xF is 10, giving 'a'; the low nibble 3 then gives '3'.
			appendHexDigit(b >> 4, sb);
			appendHexDigit(b, sb);
		}
		return sb.toString();
	}

	private static void appendHexDigit(final int v, final StringBuilder sb) {
		final int indexInHexChars = v & 0xF;
		sb.append("0123456789abcdef".charAt(indexInHexChars));
	}

	@Nullable
	private static byte[] md5Bytes(final String input) {
		try {
			final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// The avatar server hashes the email's UTF-8 bytes.
			return messageDigest.digest(input.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			// Null here makes md5Hex return null, and the fetch loop then stores the empty icon.
			return null;
		}
	}
	
}
