/*
 * Declares the string setting refMapping.startingRefFormat, whose default is empty, through the
 * QPropDescS annotation.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

class StartingRefFormatProperty extends @QPropDescS(
    key = "refMapping.startingRefFormat",
    def = "",
    desc = "The format how the 'starting' refs will be displayed, either `none`, `short` or `full`."
) StringProperty {
}
