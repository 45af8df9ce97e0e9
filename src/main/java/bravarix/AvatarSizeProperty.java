package bravarix;

import com.miratra.q.core.prop.IntProp;
import com.miratra.q.core.prop.QPropDescI;

/*package*/ class AvatarSizeProperty extends @QPropDescI(key = "avatar.size", min = 8, max = 256, def = 64, desc = "To change the size of the avatar image, change this option.") IntProp {
}
