package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The look Main sets up: theme colours from the theme file, texts translated by the i18n preference.
 */
class ThemeTest {
	private static Display display;

	@BeforeAll
	static void setUpLook() {
		System.setProperty("i18n", "zh_CN");
		display = Display.getDefault();
		Main.setUpLook(display);
	}

	@AfterAll
	static void disposeDisplay() {
		display.dispose();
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
