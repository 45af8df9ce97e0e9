/*
 * Writes the collected translation data to the development files when DelayedAction runs it. Each
 * of its three blocks locks the same Translator map that translateInternal locks while changing
 * it, so no map changes while it is being written. An IOException in one write is logged and does
 * not stop the next write.
 */
package bravarix;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import com.miratra.exec.io.PathUtil;

class MappingSaver extends DelayedAction {
    MappingSaver(long delayMs, boolean isEdt) {
        super(delayMs, isEdt);
    }

    @Override
    protected void execute() {
        // The unknown file and the merged mapping are rewritten when unknown texts exist, and
        // always while feature flags are disabled.
        synchronized (Translator.unknownTexts) {
            if (Translator.unknownTexts.size() > 0 || !FeatureFlags.isEnabled()) {
                try {
                    MappingFile.write(Translator.unknownFile, Translator.unknownTexts, null);
                } catch (IOException e) {
                    Translator.logger().error(e.getMessage(), e);
                }
                try {
                    // Update the original mapping with unknown values.
                    Map map = new HashMap(Translator.unknownTexts);
                    // putAll runs after the copy, so master texts win: if both maps hold the same
                    // key, the master text is what gets written.
                    map.putAll(Translator.masterTexts);
                    MappingFile.write(Translator.mappingFile, map, null);
                } catch (IOException e) {
                    Translator.logger().error(e.getMessage(), e);
                }
            }
        }
        synchronized (Translator.unmappedTexts) {
            if (Translator.unmappedTexts.size() > 0) {
                try {
                    MappingFile.write(Translator.unmappedFile, Translator.unmappedTexts, null);
                } catch (IOException e) {
                    Translator.logger().error(e.getMessage(), e);
                }
            }
        }
        synchronized (Translator.problems) {
            if (Translator.problems.size() > 0) {
                try (PrintWriter writer = new PrintWriter(PathUtil.openOutput(Translator.problemsFile))){
                    // Problems are written sorted by key, one "key: message" line each.
                    for (Object o : CollectionUtil.toSortedList(Translator.problems.keySet())) {
                        String key = (String)o;
                        writer.println(key + ": " + Translator.problems.get(key));
                    }
                } catch (IOException e) {
                    Translator.logger().error(e.getMessage(), e);
                }
            }
        }
    }
}
