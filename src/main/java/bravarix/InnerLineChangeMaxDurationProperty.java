package bravarix;

import com.miratra.q.core.prop.IntProp;
import com.miratra.q.core.prop.QPropDescI;

/**
 * Time limit in milliseconds for inner-line change detection in the GUI thread. The descriptor sits
 * here because an annotation on a {@code new} expression can't be read.
 */
class InnerLineChangeMaxDurationProperty extends @QPropDescI(key = "compare.innerlineChangeMaxDurationInGUIThread", def = 150, desc = "Maximum time (ms) spent on inner-line change detection in the GUI thread.") IntProp {
}
