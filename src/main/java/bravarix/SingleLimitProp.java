/*
 * Declares the integer property refMapping.singleLimit, with default 100 and no restart needed,
 * which caps the refs managed in the single list.
 */
package bravarix;

import com.miratra.q.core.prop.IntProp;
import com.miratra.q.core.prop.QPropDescI;

class SingleLimitProp extends @QPropDescI(key = "refMapping.singleLimit", def = 100, needsRestart = false, desc = "When mapping refs, this limits the amount of 'concurrent' refs to be managed. Using high values in combination with specific repository structures may become inefficient.") IntProp {
}
