/*
 * Declares the integer property refMapping.groupCanonicalLimit, with default 10 and no restart
 * needed, which caps the refs managed per group when mapping refs.
 */
package bravarix;

import com.miratra.q.core.prop.IntProp;
import com.miratra.q.core.prop.QPropDescI;

class GroupLimitProp extends @QPropDescI(key = "refMapping.groupCanonicalLimit", def = 10, needsRestart = false, desc = "When mapping refs of a group, this limits the amount of 'concurrent' refs to be managed. Using high values in combination with specific repository structures may become inefficient.") IntProp {
}
