package bravarix;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

/*package*/ class AvatarCacheProperty extends @QPropDescS(key = "avatar.cache", def = "", desc = "Set this option if you want to use a different directory as cache for the avatar images than the default one (<settings-dir>/gravatar-cache). Note, that the Clear Cache command in the preferences allows the user to delete all files inside this directory!") StringProperty {
}
