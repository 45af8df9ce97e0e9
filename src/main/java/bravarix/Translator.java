/*
 * Translates GUI texts for one locale chosen at start-up and, in debug mode, collects what is
 * missing. init must run first: it sets currentLocale only when a localized mapping resource
 * exists, and until then translate returns its text unchanged. Each call strips a suffix and
 * access keys, builds a key from the window key, the element code, an optional key and the quoted
 * text, and looks that key up in the active mapping, falling back to the source text. In debug
 * mode it also reloads the development mapping when that file changes, compares the text with the
 * master mapping, fills the problems, unknown and unmapped maps under their locks, and queues
 * MappingSaver through scheduleSave.
 */
package bravarix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.miratra.exec.io.FileUtil;
import com.miratra.exec.io.PathUtil;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Translates GUI texts using <code>/i18n/mapping</code> resources.
 */
public class Translator {
    /**
     * Name of the preference that init reads for the language. Its value goes through parseLocale,
     * so "false" turns translation off, and an unset value or "true" turns it on only when the
     * system locale is Simplified Chinese.
     */
    public static final String LANGUAGE_PROPERTY = Preferences.getPropertyName("i18n");
    /**
     * When set, compose shows the source text and the translation side by side, joined with
     * DUAL_LANGUAGE_SEPARATOR.
     */
    private static final boolean DUAL_LANGUAGE = Preferences.getBoolean("i18n.dualLanguage", false);
    private static final String DUAL_LANGUAGE_SEPARATOR = Preferences.getString("i18n.dualLanguage.separator", "|");
    /**
     * Limit passed to Strings.clampedSubstring for the source part of a dual-language text in
     * compose.
     */
    private static final int DUAL_LANGUAGE_ENGLISH_MAX = Preferences.getInt("i18n.dualLanguage.englishMax", 0, Integer.MAX_VALUE, 10);

    /**
     * If set, texts are collected but not translated.
     */
    private static final boolean COLLECT_UNKNOWN_ONLY = Preferences.getBoolean("debug.i18n.collectUnknownOnly", false);
    /**
     * Development directory for the mapping files.
     */
    private static final String DEVELOPMENT_DIR = Preferences.getString("debug.i18n.development", null);
    /**
     * Optional master mapping file.
     */
    private static final String MASTER_FILE = Preferences.getString("debug.i18n.master", null);

    /**
     * Any one of the three debug preferences switches translateInternal to its collecting branch,
     * even when no development directory is configured. In that case the dev paths stay null, so
     * reloads and saves do nothing.
     */
    private static final boolean DEBUGGING =
            COLLECT_UNKNOWN_ONLY ||
            DEVELOPMENT_DIR != null ||
            MASTER_FILE != null;

    /*
     * Collected information.
     */

    /**
     * Mappings of key -> text from the master mapping.
     */
    final static Map masterTexts = new HashMap();
    /**
     * Texts that were not found in the master mapping.
     */
    final static Map unknownTexts = new HashMap();
    /**
     * Texts without translation in the active mapping.
     */
    final static Map unmappedTexts = new HashMap();
    /**
     * Map of window key -> ParentScope.
     */
    private static final Map parentScopes = new HashMap();
    /**
     * Captured in init before parseLocale runs, because parseLocale consults it when no language
     * is given.
     */
    private static Locale systemLocale;
    /**
     * Keys whose current text differs from the master text.
     */
    final static Map problems = new HashMap();

    /**
     * Null means translation is off. It is set only in init, after the localized mapping resource
     * was found.
     */
    private static Locale currentLocale;

    /**
     * Localized mapping file in the development directory.
     */
    @Nullable
    private static Path localeMappingFile;
    /**
     * Location of the mapping file for debugging only.
     */
    @Nullable
    private static Path devMappingFile;
    /**
     * Time of last modification of {@link #devMappingFile}.
     */
    private static long devMappingTime;
    /**
     * Size of {@link #devMappingFile}.
     */
    private static long devMappingSize;

    /**
     * Active localized mapping.
     */
    private static MappingFile activeMapping = MappingFile.empty();
    /**
     * Master mapping from the mapping resource or the master file.
     */
    private static MappingFile masterMapping = MappingFile.empty();

    /**
     * These four output paths are set only when a development directory is configured.
     * scheduleSave returns early while any of them is null, and MappingSaver writes to them.
     */
    @Nullable
    static Path mappingFile;
    @Nullable
    static Path unmappedFile;
    @Nullable
    static Path unknownFile;
    @Nullable
    static Path problemsFile;
    /**
     * Created on the first scheduleSave with a 1000 ms delay and reused for every later request.
     */
    private static DelayedAction saver;
    /**
     * Class whose getResourceAsStream loads the /i18n mapping resources; set by init.
     */
    private static Class resourceClass;

    /**
     * Maps the preference value to a locale. Null or "true" yields the system locale only when it
     * equals Locale.SIMPLIFIED_CHINESE, and "false" yields null. Anything else is read as a
     * language tag after underscores are turned into hyphens, so "de_DE" becomes de-DE.
     */
    @Nullable
    public static Locale parseLocale(@Nullable String value) {
        if (value == null || "true".equals(value)) {
            return isChinese(systemLocale) ? systemLocale : null;
        } else if ("false".equals(value)) {
            return null;
        } else {
            return Locale.forLanguageTag(value.replace("_", "-"));
        }
    }

    /**
     * Must be called once before translating. It returns early, leaving translation off, when
     * parseLocale gives null or no /i18n/mapping.<language>_<country> resource exists. Without a
     * development directory it only loads the localized and master mappings. With one, it also
     * prepares the working files and computes the unmapped texts.
     */
    public static void init(@NotNull Class resourceClass, @NotNull Logger log) throws IOException {
        String language = Preferences.getProperty(LANGUAGE_PROPERTY, null);
        if (language != null) {
            language = language.replace("_", "-");
        }

        // Set before parseLocale below, which reads it for the null and "true" cases.
        systemLocale = Locale.getDefault();
        Translator.resourceClass = resourceClass;
        Locale locale = parseLocale(language);
        if (locale == null) {
            log.info("Internationalization turned off.");
            return;
        }
        InputStream inputStream = openMappingStream(locale);
        if (inputStream == null) {
            log.error("Missing mapping file '" + locale + "'");
            return;
        } else {
            currentLocale = locale;
            log.info("Internationalization set to '" + locale.toLanguageTag() + "'");
        }

        Path devDir = DEVELOPMENT_DIR != null ? PathUtil.toPath(DEVELOPMENT_DIR) : null;
        Path masterFile = MASTER_FILE != null ? PathUtil.toPath(MASTER_FILE) : null;
        String localeSuffix = localeSuffix(currentLocale);
        String localeFileName = mappingFileName(currentLocale);

        // The localized stream is closed when this block ends, both on the early return and on the
        // development path.
        try (inputStream) {
            if (devDir == null) {
                activeMapping = MappingFile.read(inputStream);
                try (InputStream resourceStream = resourceClass.getResourceAsStream("/i18n/mapping")) {
                    masterMapping = MappingFile.read(resourceStream);
                }
                // DEBUGGING may still be true here through the other debug preferences, but the
                // dev paths stay null, so reloadDevMapping and scheduleSave become no-ops.
                return;
            }
            // Create development directory and copy the localized mapping.
            Files.createDirectories(devDir);

            // The active mapping is read from localeMappingFile; devMappingFile, named
            // mapping_dev.<suffix>, is the copy meant for editing.
            localeMappingFile = PathUtil.resolve(devDir, localeFileName);
            devMappingFile = devDir.resolve("mapping_dev." + localeSuffix);
            // The dev file is seeded from the resource only when it is missing, so an existing dev
            // file is kept across restarts.
            if (!Files.exists(devMappingFile)) {
                try (OutputStream outputStream = Files.newOutputStream(devMappingFile)) {
                    FileUtil.copyStream(inputStream, outputStream);
                }
            }
            // Copy the development mapping to the locale mapping file.
            MappingFile devMapping = MappingFile.read(devMappingFile);
            // The dev mapping is rewritten into the locale file, and the active mapping is then
            // read back from that file, not from devMapping. devMappingTime and devMappingSize are
            // still 0 here, so the first reloadDevMapping call copies the file again unless both
            // its size and its time are 0.
            MappingFile.write(localeMappingFile, devMapping);
        }
        activeMapping = MappingFile.read(localeMappingFile);

        mappingFile = devDir.resolve("mapping");
        unmappedFile = devDir.resolve("unmapped." + localeSuffix);
        unknownFile = devDir.resolve("unknown");
        problemsFile = devDir.resolve("PROBLEMS");
        // MASTER_FILE takes precedence over the bundled /i18n/mapping resource. A missing resource
        // gives a null stream, which raises an IOException out of init.
        try (InputStream masterStream = masterFile != null ? Files.newInputStream(masterFile) : resourceClass.getResourceAsStream("/i18n/mapping")) {
            if (masterStream == null) {
                throw new IOException("Missing master mapping file.");
            }
            masterMapping = MappingFile.read(masterStream);
            // Validation of the master mapping runs only while FeatureFlags.isEnabled() is false.
            if (!FeatureFlags.isEnabled()) {
                MappingFile.validate(masterMapping);
            }
            // Collect current texts.
            for (String key : MappingFile.sortedKeys(masterMapping.keys())) {
                MappingRecord record = masterMapping.getRecord(key);
                MappingValue value = masterMapping.getValue(record);
                // Every master key is recorded in masterTexts, including keys that the active
                // mapping already translates.
                masterTexts.put(key, value.text());
                // A key present in the active mapping counts as mapped; its text is not checked
                // here.
                if (activeMapping.getRecord(key) != null) {
                    continue;
                }
                // If key depends on already known keys, there is no need to display it.
                Set dependencies = record.dependencies();
                // A key with dependencies is left out of unmappedTexts when every dependency has
                // active text. For example, with dependencies {a, b} where a is translated and b
                // is not, satisfied becomes false and the key is listed. An empty set leaves
                // satisfied true, so such a key is skipped as well.
                if (dependencies != null) {
                    boolean satisfied = true;
                    for (String dependency : (Set<String>) dependencies) {
                        satisfied &= activeMapping.getText(dependency) != null;
                    }
                    if (satisfied) {
                        continue;
                    }
                }
                MappingRecord masterRecord = masterMapping.getRecord(key);
                MappingValue masterValue = masterMapping.getValue(masterRecord);
                unmappedTexts.put(key, masterValue.text());
            }
            // Both files are written immediately at start-up, before any translate call adds to
            // them.
            MappingFile.write(unmappedFile, unmappedTexts);
            MappingFile.write(unknownFile, unknownTexts);
            // Queues MappingSaver, which writes the files again under its own conditions.
            scheduleSave();
        }
    }

    /**
     * Null text gives null. Otherwise the text is translated as translate(String, ElementKind,
     * Composite) would translate it, with no key and collect false.
     */
    @Nullable
    public static String translateNullable(@Nullable String textWithAccessKeys, @NotNull ElementKind element, @Nullable Composite knownParent) {
        if (textWithAccessKeys == null) {
            return null;
        }
        return translate(null, textWithAccessKeys, false, element, knownParent);
    }

    @Nullable
    public static String translateNullable(@Nullable String key, @Nullable String text, @NotNull ElementKind element, @Nullable Composite knownParent) {
        return translateNullable(key, text, false, element, knownParent);
    }

    /**
     * Returns null for null text; otherwise delegates to translate with the same arguments.
     */
    @Nullable
    public static String translateNullable(@Nullable String key, @Nullable String text, boolean collect, @NotNull ElementKind element, @Nullable Composite knownParent) {
        if (text == null) {
            return null;
        }
        return translate(key, text, collect, element, knownParent);
    }

    @NotNull
    public static String translate(@NotNull String textWithAccessKeys, @NotNull ElementKind element, @Nullable Composite knownParent) {
        return translate(null, textWithAccessKeys, false, element, knownParent);
    }

    /**
     * Finds the Shell above knownParent and reads its window key, its list of unique element kinds
     * and its ignore marker from the shell's data. A window key that is not a String is dropped.
     * An ignore marker turns off saving, so missing texts are neither collected nor marked with
     * '*'.
     */
    @NotNull
    public static String translate(@Nullable String key, @NotNull String text, boolean collect, @NotNull ElementKind element, @Nullable Composite knownParent) {
        if (currentLocale == null || Strings.isBlank(text)) {
            return text;
        }

        Shell knownShell = knownParent != null ? Translator.getShell(knownParent) : null;
        Object knownWndKey = knownShell != null ? knownShell.getData("smartgit.wndKey") : null;
        // The list is expected to hold ElementKind values, since createKey checks it with
        // contains(element).
        List knownUniqueItems = knownShell != null ? (List)knownShell.getData("smartgit.wndUniqueItems") : null;
        boolean ignored = knownShell != null && knownShell.getData("smartgit.wndIgnore") != null;

        return translateInternal(key, text, collect, element,
                knownWndKey instanceof String ? (String)knownWndKey : null,
                knownUniqueItems,
                !ignored
        );
    }

    /**
     * Splits the text into a core and a suffix, builds the lookup key and translates the core;
     * compose appends the suffix again. For a menuItem "&Save\tCtrl+S", the suffix is "\tCtrl+S"
     * and the core after access-key removal is "Save". The result is the translation of "Save"
     * followed by "\tCtrl+S".
     */
    @NotNull
    public static String translateInternal(@Nullable String key, @NotNull String textWithAccessKeys, boolean collect,
                                           @NotNull ElementKind element, @Nullable String knownWndKey,
                                           @Nullable List knownUniqueItems,
                                           boolean save) {
        if (currentLocale == null || Strings.isBlank(textWithAccessKeys)) {
            return textWithAccessKeys;
        }

        StringBuilder suffix = new StringBuilder();
        String core = extractSuffix(element, textWithAccessKeys, suffix);
        core = removeAccessKeys(element, core);
        // collect is passed as createKey's save flag, so with an explicit key the core is quoted
        // into the key only when collect is true.
        TranslationKey translationKey = createKey(key, core, element, knownWndKey, knownUniqueItems, true, collect);

        // Production path, with no reloading or bookkeeping. The master value for the key is
        // handed to the active mapping, and compose falls back to the core when the translation is
        // null.
        if (!DEBUGGING) {
            String resolvedKey = translationKey.key;
            MappingValue mappedValue = masterMapping.getValue(resolvedKey);
            String translation = activeMapping.translate(resolvedKey, mappedValue, core);
            return compose(translation, core, suffix);
        } else {
            // Picks up edits to the dev mapping file before the lookup.
            reloadDevMapping();

            TranslationKey usedKey = translationKey;
            MappingValue mappedValue = masterMapping.getValue(usedKey.key);
            String masterText = masterMapping.translate(usedKey.key, mappedValue, core);
            // Fall back to the key without window if the master mapping has no text for the key with window.
            boolean changed = false;
            // When the master mapping has no text for the window-specific key, the key without the
            // window prefix is tried. If that key has master text, it replaces both the value and
            // the key used below. masterText itself stays null, so the text is still recorded as
            // unknown under the original id.
            if (masterText == null) {
                TranslationKey keyWithoutWnd = createKey(key, core, element, knownWndKey, knownUniqueItems, false, collect);
                MappingValue valueWithoutWnd = masterMapping.getValue(keyWithoutWnd.key);
                if (masterMapping.translate(keyWithoutWnd.key, valueWithoutWnd, core) != null) {
                    mappedValue = valueWithoutWnd;
                    usedKey = keyWithoutWnd;
                }
            } else if (!masterText.equals(core)) {
                synchronized (problems) {
                    problems.put(usedKey.key, translationKey + ": current '" + core + "', expected: '" + masterText + "'");
                    changed = true;
                }
            }
            // Try again with possibly modified key.
            String usedResolvedKey = usedKey.key;
            // unknownTexts is keyed by the window-specific id, and an entry counts as a change
            // only when the id is new, so repeated calls with the same id do not reschedule a
            // save.
            if (save && masterText == null) {
                synchronized (unknownTexts) {
                    if (unknownTexts.put(translationKey.id, StringEscapes.escape(core, false)) == null) {
                        changed = true;
                    }
                }
            }
            String translation = activeMapping.translate(usedResolvedKey, mappedValue, core);
            synchronized (unmappedTexts) {
                if (translation != null) {
                    // A found translation removes the entry from unmappedTexts, so a text
                    // translated in the dev file drops out of the unmapped file at the next save.
                    if (unmappedTexts.remove(usedKey.id) != null) {
                        changed = true;
                    }
                } else if (save) {
                    try {
                        MappingRecord.delete(usedKey.id);
                    } catch (IOException e) {
                        throw new TranslationException(usedKey.id, e);
                    }
                    if (unmappedTexts.put(usedKey.id, StringEscapes.escape(core, false)) == null) {
                        changed = true;
                    }
                }
            }
            if (changed) {
                scheduleSave();
            }
            // Collect-only mode returns the original input, with its access keys and suffix, after
            // all the bookkeeping above has run.
            if (COLLECT_UNKNOWN_ONLY) {
                return textWithAccessKeys;
            }
            // Mark missing translations with '*'.
            if (translation == null && save) {
                translation = "*" + core;
            }
            return compose(translation, core, suffix);
        }
    }

    /**
     * Looks up /i18n/mapping.<language>_<country> relative to resourceClass; a missing resource
     * gives null.
     */
    @Nullable
    private static InputStream openMappingStream(@NotNull Locale locale) {
        return resourceClass.getResourceAsStream("/i18n/" + mappingFileName(locale));
    }

    @NotNull
    private static String mappingFileName(@NotNull Locale locale) {
        return "mapping." + localeSuffix(locale);
    }

    /**
     * The country may be empty: a locale from the tag "de" gives "de_", so the resource name
     * becomes mapping.de_.
     */
    @NotNull
    private static String localeSuffix(@NotNull Locale locale) {
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * Uses core when there is no translation. In dual-language mode, a real translation is shown
     * after the clamped source text. For example, core "Open", translation "Öffnen", separator "|"
     * and a limit that keeps all four letters give "Open|Öffnen" plus the suffix. When the
     * translation equals core, only one copy appears.
     */
    @NotNull
    private static String compose(@Nullable String translation, @NotNull String core, @NotNull StringBuilder suffix) {
        if (translation == null) {
            translation = core;
        }
        String suffixStr = suffix.toString();

        if (DUAL_LANGUAGE && !core.equals(translation)) {
            return Strings.clampedSubstring(core, 0, DUAL_LANGUAGE_ENGLISH_MAX) + DUAL_LANGUAGE_SEPARATOR + translation + suffixStr;
        }
        return translation + suffixStr;
    }

    /**
     * Moves trailing parts that should not be translated into suffix and returns the rest. Menus
     * lose everything from the first tab and a trailing Markers.ELLIPSIS; the ellipsis is inserted
     * before the tab part, so the original order is rebuilt. Buttons lose only a trailing
     * ellipsis, and tool bar tips lose everything from the first run of three spaces. A tab or
     * three spaces at index 0 are kept, since the index must be above 0.
     */
    private static String extractSuffix(@NotNull ElementKind element, @NotNull String textWithAccessKeys, @NotNull StringBuilder suffix) {
        String core = textWithAccessKeys;

        if (element == ElementKind.menu || element == ElementKind.menuItem) {
            int tabIndex = core.indexOf("\t");
            if (tabIndex > 0) {
                suffix.append(core.substring(tabIndex));
                core = core.substring(0, tabIndex);
            }
            if (core.endsWith(Markers.ELLIPSIS)) {
                int index = core.length() - Markers.ELLIPSIS.length();
                suffix.insert(0, core.substring(index));
                core = core.substring(0, index);
            }
        }
        if (element == ElementKind.button && core.endsWith(Markers.ELLIPSIS)) {
            int index = core.length() - Markers.ELLIPSIS.length();
            suffix.append(core.substring(index));
            core = core.substring(0, index);
        }
        if (element == ElementKind.toolBarTip) {
            int index = core.indexOf("   ");
            if (index > 0) {
                suffix.append(core.substring(index));
                core = core.substring(0, index);
            }
        }
        return core;
    }

    /**
     * Remove access keys for {@link ElementKind#menu menu} and {@link ElementKind#menuItem menu item}.
     */
    private static String removeAccessKeys(ElementKind elementKind, String raw) {
        // Every '&' is dropped, including both characters of a doubled pair: "A&&B" becomes "A&B"
        // and then "AB". Other element kinds keep their text unchanged.
        if (elementKind == ElementKind.menu || elementKind == ElementKind.menuItem) {
            int amperIndex = raw.indexOf("&");
            for (; amperIndex >= 0; amperIndex = raw.indexOf("&")) {
                raw = raw.substring(0, amperIndex) + raw.substring(amperIndex + 1);
            }
        }
        return raw;
    }

    /**
     * Builds two parallel strings: key for the lookup and id for the collected files. They differ
     * only in that the id's quoted parts go through StringEscapes.escape. The layout is an
     * optional window key and ".", then the element code, then one of three endings: the
     * capitalized key followed by the quoted core when save is set, the quoted core alone, or
     * nothing for an element kind listed as unique in its window. For example, no window, button,
     * no key and core OK give btn"OK".
     */
    @NotNull
    private static TranslationKey createKey(@Nullable String key, @NotNull String core, @NotNull ElementKind element,
                                            @Nullable String knownWndKey,
                                            @Nullable List knownUniqueItems,
                                            boolean withKnownWnd, boolean save) {
        StringBuilder keyBuilder = new StringBuilder();
        StringBuilder idBuilder = new StringBuilder();

        {
            String actualKnownWndKey = null;
            String actualEscapedWndKey = null;
            if (knownWndKey != null) {
                // A window key ending in a quote carries text. The part between the first and the
                // last quote is escaped for the id; for example, wndX"abc" splits at index 4 into
                // the prefix wndX and the content abc.
                if (knownWndKey.endsWith("\"")) {
                    int firstQuoteIndex = knownWndKey.indexOf("\"");
                    String quoteContent = knownWndKey.substring(firstQuoteIndex + 1, knownWndKey.length() - 1);
                    actualKnownWndKey = knownWndKey.substring(0, firstQuoteIndex) + "\"" + quoteContent + "\"";
                    actualEscapedWndKey = knownWndKey.substring(0, firstQuoteIndex) + "\"" + StringEscapes.escape(quoteContent, true) + "\"";
                } else {
                    // Any other window key must come back unchanged from
                    // MappingRecord.parse(...).key().
                    Assertions.check(MappingRecord.parse(knownWndKey).key().equals(knownWndKey));
                    actualKnownWndKey = knownWndKey;
                    actualEscapedWndKey = knownWndKey;
                }
            }

            if (actualKnownWndKey != null) {
                appendPair(actualKnownWndKey, actualEscapedWndKey, keyBuilder, idBuilder);
                // The "." separates the window key from the element code, as in wndX.btn.
                appendPair(".", ".", keyBuilder, idBuilder);
            }
        }

        appendPair(element.code, element.code, keyBuilder, idBuilder);
        if (key != null) {
            appendPair(Strings.capitalize(key), Strings.capitalize(key), keyBuilder, idBuilder);
            if (save) {
                appendQuoted(core, keyBuilder, idBuilder);
            }
        } else {
            // Elements that must be unique within their window are keyed without their text.
            if (withKnownWnd && knownWndKey != null && knownUniqueItems != null && knownUniqueItems.contains(element)) {
                ParentScope parentScope = (ParentScope)parentScopes.computeIfAbsent(knownWndKey, wndKey -> new ParentScope());
                String keyText = (String)parentScope.elements.computeIfAbsent(element, ke -> core);
                if (!core.equals(keyText)) {
                    if (FeatureFlags.isEnabled() && !FeatureFlags.forced && mappingFile == null) {
                        logger().error("Parent with two elements for which there should be only a single, unique one: " + keyBuilder.toString());
                    } else {
                        throw new ActionNotFoundException(keyBuilder.toString());
                    }
                }
            } else {
                appendQuoted(core, keyBuilder, idBuilder);
            }
        }

        return new TranslationKey(keyBuilder.toString(), idBuilder.toString());
    }

    /**
     * Wraps value in quotes; the id copy goes through StringEscapes.escape(value, true).
     */
    private static void appendQuoted(@NotNull String value, StringBuilder keyBuilder, StringBuilder idBuilder) {
        appendPair("\"", "\"", keyBuilder, idBuilder);
        appendPair(value, StringEscapes.escape(value, true), keyBuilder, idBuilder);
        appendPair("\"", "\"", keyBuilder, idBuilder);
    }

    /**
     * Keeps both builders in step by appending to both in each call.
     */
    private static void appendPair(String keyBuilderValue, String idBuilderValue, StringBuilder keyBuilder, StringBuilder idBuilder) {
        keyBuilder.append(keyBuilderValue);
        idBuilder.append(idBuilderValue);
    }

    /**
     * Walks up the parent chain to the nearest Shell, which may be control itself; returns null if
     * there is none.
     */
    @Nullable
    private static Shell getShell(Composite control) {
        while (control != null) {
            if (control instanceof Shell) {
                return (Shell) control;
            }
            control = control.getParent();
        }
        return null;
    }

    /**
     * Does nothing until all four output paths exist, which happens only in development mode;
     * otherwise asks the shared MappingSaver to run.
     */
    private static void scheduleSave() {
        if (unmappedFile == null || unknownFile == null || mappingFile == null || problemsFile == null) {
            return;
        }

        if (saver == null) {
            saver = new MappingSaver(1000, false);
        }
        saver.request();
    }

    /**
     * The dev file counts as changed when its modification time or size differs from the last
     * reload. The stored values are updated before reading, so a file that fails to load is not
     * retried until it changes again. On failure the active mapping becomes empty, so texts show
     * as untranslated in the meantime.
     */
    private static void reloadDevMapping() {
        if (localeMappingFile != null && devMappingFile != null &&
                (PathUtil.lastModified(devMappingFile) != devMappingTime ||
                                    PathUtil.fileSize(devMappingFile) != devMappingSize)) {
            try {
                devMappingSize = PathUtil.fileSize(devMappingFile);
                devMappingTime = PathUtil.lastModified(devMappingFile);
                MappingFile devMapping = MappingFile.read(devMappingFile);
                MappingFile.write(localeMappingFile, devMapping);
                activeMapping = MappingFile.read(localeMappingFile);
            } catch (IOException e) {
                activeMapping = MappingFile.empty();
                logger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * Logger named "i18n", fetched on each call; MappingSaver uses it too.
     */
    static Logger logger() {
        return LoggerFactory.getLogger("i18n");
    }

    /**
     * Only an exact match with Locale.SIMPLIFIED_CHINESE (zh_CN) counts, so zh_TW or a plain zh
     * return false.
     */
    private static boolean isChinese(@Nullable Locale language) {
        if (language == null) {
            return false;
        }
        Locale chinese = Locale.SIMPLIFIED_CHINESE;
        return chinese.equals(language);
    }
}
