/*
 * Boolean setting that switches rename detection on or off. It is on by default, takes effect
 * without a restart, and is also read under two alternate keys.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.QPropDescB;

class RenameDetectionEnabledProp extends @QPropDescB(
  key = "renameDetection.enabled",
  def = true,
  needsRestart = false,
  desc = "Specifies whether the Git rename detection should be enabled",
  alternates = "renameDetection.log.enabled, log.renameDetection.enabled"
) BooleanProp {
}
