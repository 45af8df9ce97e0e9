/*
 * Integer setting from -1 to 100, -1 by default, that gives the minimum similarity score for a
 * rename pair. createRenameDetector maps any negative value to 50.
 */
package bravarix;

import com.miratra.q.core.prop.IntProp;
import com.miratra.q.core.prop.QPropDescI;

class SimilarityThresholdProp extends @QPropDescI(
  key = "renameDetection.similarityThreshold",
  min = -1,
  max = 100,
  def = -1,
  needsRestart = false,
  desc = "Specifies the minimum required score for two files being considered as renamed:\n" +
         "# `-1` denotes the internal default\n" +
         "# `0` will match additions\\/removals regardless of their content\n" +
         "# `100` will only detect exact matches"
) IntProp {
}
