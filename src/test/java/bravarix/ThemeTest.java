package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The look Main sets up: theme colours from the theme file in the settings directory, texts translated by the i18n
 * preference.
 */
class ThemeTest {
	private static Display display;

	@BeforeAll
	static void setUpLook() throws IOException {
		final Path settings = Files.createTempDirectory("theme-settings");
		// Set for the whole class before setUpLook reads the theme file; not restored afterwards.
		System.setProperty(Preferences.SETTINGS_DIR_PROPERTY, settings.toString());
		// blend halfway to white rounds up: 0x80 gives (128 + 255) / 2 = 191.5, so 0xc0, and
		// likewise 0xb0 and 0xa0; derive halves the saturation and adds 0.1 to the brightness.
		Files.writeString(settings.resolve("theme.properties"), String.join("\n",
				"base=#806040",
				"label.foreground=#123456",
				"composite.background#panel=derive(base, 0.5, 0.1)",
				"composite.background=blend(base, #ffffff, 0.5)",
				"graph.dot=default"));
		// Set before setUpLook so the window built later is translated.
		System.setProperty("i18n", "zh_CN");
		display = Display.getDefault();
		Context.init(display);
		Main.setUpLook(display);
	}

	@AfterAll
	static void disposeDisplay() {
		display.dispose();
	}

	private static void dispatch() {
		// Colours are applied by dispatched events, so the queue is drained before they are read.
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

		// The style key selects the "#panel" variant of composite.background.
		com.miratra.q.gui.theme.ControlThemes.apply("panel", panel);
		final float[] hsb = panel.getBackground().getRGB().getHSB();
		final float[] base = new RGB(0x80, 0x60, 0x40).getHSB();
		// Checked in HSB within 0.01, as the result is rounded to whole RGB values.
		assertEquals(base[1] * 0.5f, hsb[1], 0.01f);
		assertEquals(base[2] + 0.1f, hsb[2], 0.01f);
		shell.dispose();
	}

	/** A key the theme file leaves to the platform still comes from the graph's colour map. */
	@Test
	void graphColoursOutliveTheThemeFile() {
		// "default" leaves graph.dot to the platform, yet it still resolves to black from the
		// graph's map.
		assertEquals(display.getSystemColor(SWT.COLOR_BLACK), new ThemeColorLookup(display).getThemeColor("graph.dot"));
	}

	/** With i18n set, the window Main builds shows its menus and toolbar in the mapping's language; access keys, ellipsis and accelerator are kept out of the lookup and the last two come back. */
	@Test
	void windowTextsAreTranslatedWithI18nSet(@TempDir Path dir) throws Exception {
		try (Git git = Git.init().setDirectory(dir.toFile()).setInitialBranch("main").call()) {
			Files.writeString(dir.resolve("a.txt"), "one\n");
			git.add().addFilepattern(".").call();
			git.commit().setMessage("First").call();
		}
		final SharedRepositoryPool pool = new SharedRepositoryPool();
		final TaskRunner runner = task -> new Thread(task).start();
		final ViewModel model = new ViewModel(new BlameCache(), new TopicRouter(), () -> new DateFormatProvider.Formats("yyyy-MM-dd"), new SettingsBuilder());
		final Shell shell = Main.createWindow(display, dir);
		Main.openView(shell, new Context(() -> shell, dir, Main.createServices(dir, model, runner)), pool, Main.createAccelerators(dir.resolve(".git/settings")));

		final List<String> menus = new ArrayList<>();
		for (MenuItem header : shell.getMenuBar().getItems()) {
			menus.add(header.getText());
			// Menus are filled on Show, so the event is sent before the items are read.
			header.getMenu().notifyListeners(SWT.Show, new Event());
			Arrays.stream(header.getMenu().getItems()).forEach(item -> menus.add(item.getText()));
		}
		// Translated items keep the ellipsis and the tab that leads the accelerator.
		assertTrue(menus.containsAll(List.of("文件", "视图", "上一个更改\t", "配置引用分组...\t")), menus.toString());
		final List<String> tools = new ArrayList<>();
		for (ToolBar bar : ConfigureRefGroupsDialogTest.find(shell, ToolBar.class, new ArrayList<>())) {
			Arrays.stream(bar.getItems()).forEach(item -> tools.add(item.getText()));
		}
		assertTrue(tools.containsAll(List.of("后退", "日志", "追溯+来源")), tools.toString());
		// A text without a mapping comes back unchanged.
		assertEquals("Unmapped", Translator.translate("Unmapped", ElementKind.menuItem, shell));
		shell.dispose();
	}

	/** A key's quoted text may hold '=' and escapes; a text made of other keys' texts translates once they all are there; a written mapping reads back the same. */
	@Test
	void mappingFileKeysAndReferences(@TempDir Path dir) throws IOException {
		// An '=' inside the key's quotes belongs to the key, "\t" in a value is a tab, and "\ " in
		// a key is a space, so the second key reads lbl"Open all".
		final MappingFile master = MappingFile.read(new ByteArrayInputStream(
				"# master\nmni\"a=b\"=A\\tB\nlbl\"Open\\ all\"=Open ${mni\"a=b\"}\n".getBytes(StandardCharsets.UTF_8)));
		assertEquals("A\tB", master.getText("mni\"a=b\""));
		MappingFile.write(dir.resolve("mapping"), master);
		final MappingFile copy = MappingFile.read(dir.resolve("mapping"));
		// Compared sorted, as the written file need not keep the key order.
		assertEquals(MappingFile.sortedKeys(master.keys()), MappingFile.sortedKeys(copy.keys()));
		assertEquals("A\tB", copy.getText("mni\"a=b\""));

		final MappingValue composed = master.getValue("lbl\"Open all\"");
		assertEquals("Open X", MappingFile.read(new ByteArrayInputStream("mni\"a=b\"=X".getBytes(StandardCharsets.UTF_8)))
				.translate("lbl\"Open all\"", composed, "Open all"));
		// With the referenced key missing, the composed text has no translation.
		assertNull(MappingFile.empty().translate("lbl\"Open all\"", composed, "Open all"));
	}
}
