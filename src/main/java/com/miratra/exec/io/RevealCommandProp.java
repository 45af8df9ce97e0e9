/*
 * Declares the string property reveal.commandLine that FileRevealer reads; when it is unset,
 * FileRevealer picks a platform default.
 */
package com.miratra.exec.io;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProp;

class RevealCommandProp extends @QPropDescS(key = "reveal.commandLine",
		needsRestart = false,
		desc = "The command line used for revealing a file or directory in a file manager. The " +
				"default depends on the operating system and installed applications. You may use " +
				"the placeholder `${filePath}` or `${fileUri}`.") StringProp {

}
