package bravarix;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

/*package*/ class AvatarServerUrlProperty extends @QPropDescS(key = "avatar.serverUrl", def = "http://www.gravatar.com/avatar/{0}.jpg?s={1}", desc = "The URL pattern for requesting the avatar displayed in the Log's *Details View*.\n\n# `{0}` will be replaced by the MD5-hash of the lowercase email\n# `{1}` will be replaced by the avatar size") StringProperty {
}
