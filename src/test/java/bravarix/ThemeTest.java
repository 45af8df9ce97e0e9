package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.q.gui.theme.ColorMapTheme;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The look Main sets up: theme colours from the theme file in the settings directory, texts translated by the i18n
 * preference.
 */
class ThemeTest {
	private static Display display;
	private static ColorMapTheme graphTheme;

	@BeforeAll
	static void setUpLook() throws IOException {
		final Path settings = Files.createTempDirectory("theme-settings");
		System.setProperty(Preferences.SETTINGS_DIR_PROPERTY, settings.toString());
		Files.writeString(settings.resolve("theme.properties"), String.join("\n",
				"base=#806040",
				"label.foreground=#123456",
				"composite.background#panel=derive(base, 0.5, 0.1)",
				"composite.background=blend(base, #ffffff, 0.5)",
				"graph.dot=default"));
		System.setProperty("i18n", "zh_CN");
		display = Display.getDefault();
		graphTheme = new ColorMapTheme(display);
		graphTheme.putSystemColor("graph.dot", SWT.COLOR_DARK_RED);
		Main.setUpLook(display);
	}

	@AfterAll
	static void disposeDisplay() {
		display.dispose();
	}

	private static void dispatch() {
		while (display.readAndDispatch()) {
			// style the new controls
		}
	}

	/** Controls made after the theme get the theme file's colours, an expression resolved, a style key its variant. */
	@Test
	void themedControlGetsTheThemeFilesColour() {
		final Shell shell = new Shell(display);
		final Label label = new Label(shell, SWT.NONE);
		final Composite plain = new Composite(shell, SWT.NONE);
		final Composite panel = new Composite(shell, SWT.NONE);
		dispatch();
		assertEquals(new RGB(0x12, 0x34, 0x56), label.getForeground().getRGB());
		assertEquals(new RGB(0xc0, 0xb0, 0xa0), plain.getBackground().getRGB());

		com.miratra.q.gui.theme.ControlThemes.apply("panel", panel);
		final float[] hsb = panel.getBackground().getRGB().getHSB();
		final float[] base = new RGB(0x80, 0x60, 0x40).getHSB();
		assertEquals(base[1] * 0.5f, hsb[1], 0.01f);
		assertEquals(base[2] + 0.1f, hsb[2], 0.01f);
		shell.dispose();
	}

	/** A key the theme file leaves to the platform still comes from the graph's colour map. */
	@Test
	void graphColoursOutliveTheThemeFile() {
		assertEquals(display.getSystemColor(SWT.COLOR_DARK_RED), new ThemeColorLookup(display).getThemeColor("graph.dot"));
	}

	/** With i18n set, a menu text is looked up without its access key and ellipsis, which come back after it; an unmapped text stays. */
	@Test
	void textsAreTranslatedWithI18nSet() {
		final Shell shell = new Shell(display);
		assertEquals("文件", Translator.translate("&File", ElementKind.menu, shell));
		assertEquals("打开...\tCtrl+O", Translator.translate("&Open...\tCtrl+O", ElementKind.menuItem, shell));
		assertEquals("后退", Translator.translate("Back", ElementKind.toolBar, shell));
		assertEquals("Unmapped", Translator.translate("Unmapped", ElementKind.menuItem, shell));
		assertEquals("进行中", Messages.translate("in progress"));
		shell.dispose();
	}
}
