/*
 * Integer setting, 200 by default, that caps how many added or removed files go through the
 * content comparison of rename detection.
 */
package bravarix;

import com.miratra.q.core.prop.IntProp;
import com.miratra.q.core.prop.QPropDescI;

class RenameFileLimitProp extends @QPropDescI(
  key = "renameDetection.contentDetectionFileLimit",
  def = 200,
  needsRestart = false,
  desc = "Specifies the maximum amount of added//removed files for which the expensive, " +
         "content-related part of Git's rename detection will be performed."
) IntProp {
}
