/*
 * Checks how properties get their values: a settings file in the directory named by the
 * settings-dir system property supplies them, a system property of the same key overrides the
 * file, and int values are clamped to a range.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertiesTest {
	@TempDir
	Path settings;

	/**
	 * Runs after each test, so a directory or override set there does not leak into later tests
	 * through the JVM-wide system properties.
	 */
	@AfterEach
	void clear() {
		System.clearProperty(Preferences.SETTINGS_DIR_PROPERTY);
		System.clearProperty("avatar.size");
	}

	@Test
	void intPropertyFromSettingsClampedAndOverridden() throws IOException {
		// The file value 1000 lies above the range, so the first read yields the upper bound 256.
		Files.writeString(settings.resolve(Preferences.FILE_NAME), "avatar.size=1000\n");
		System.setProperty(Preferences.SETTINGS_DIR_PROPERTY, settings.toString());
		assertEquals(256, new AvatarSizeProperty().getValue());
		// The override wins over the file: 16 is in range and kept as is, while 2 lies below it
		// and is raised to 8.
		System.setProperty("avatar.size", "16");
		assertEquals(16, new AvatarSizeProperty().getValue());
		System.setProperty("avatar.size", "2");
		assertEquals(8, new AvatarSizeProperty().getValue());
		// A path that holds no settings file, with no override set, leaves only the default 64.
		System.setProperty(Preferences.SETTINGS_DIR_PROPERTY, settings.resolve("empty").toString());
		System.clearProperty("avatar.size");
		assertEquals(64, new AvatarSizeProperty().getValue());
	}

	@Test
	void descriptorsComeFromTheClassNotTheNewExpression() throws IOException {
		Files.writeString(settings.resolve(Preferences.FILE_NAME), "refMapping.singleLimit=5\nrenameDetection.log.enabled=false\ncopyID.useUppercase=true\n");
		System.setProperty(Preferences.SETTINGS_DIR_PROPERTY, settings.toString());
		// The two-flag constructor takes its limits from the settings: singleLimit gets the file's
		// 5, while groupLimit, absent from the file, keeps 10.
		RefMappingOptions options = new RefMappingOptions(false, false);
		assertEquals(10, options.getGroupLimit());
		assertEquals(5, options.getSingleLimit());
		assertFalse(new RenameDetectionEnabledProp().getValue());
		assertTrue(new CopyIdUppercaseSetting().getValue());
	}
}
