/*
 * Declares the boolean property copyID.useUppercase, default false and applied without a restart,
 * which makes Copy ID copy with uppercase characters.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.QPropDescB;

@QPropDescB(key = "copyID.useUppercase", def = false, needsRestart = false, desc = "Copy ID by default copies the ID using lowercase characters. To copy with uppercase characters, set this option to " + "`true`.")
class CopyIdUppercaseSetting extends BooleanProp
{
}
