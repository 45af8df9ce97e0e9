/*
 * Declares the boolean preference filePathMapper.expandTildeToHome, off by default, which controls
 * whether ~ expands to the home directory.
 */
package com.miratra.exec.io;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.QPropDescB;

class TildeExpansionProp extends @QPropDescB(
        key = "filePathMapper.expandTildeToHome",
        def = false,
        desc = "If `true`, the `~` will be expanded to the user's home directory."
) BooleanProp {
}
