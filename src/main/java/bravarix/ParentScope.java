/*
 * Per window, the first text seen for each unique element kind.
 */
package bravarix;

import java.util.HashMap;
import java.util.Map;

class ParentScope {
    final Map elements = new HashMap();
}
