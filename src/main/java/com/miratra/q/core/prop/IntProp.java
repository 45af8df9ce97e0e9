package com.miratra.q.core.prop;

import bravarix.Preferences;

/**
 * An int property described by {@link QPropDescI}; the value is read on every call.
 */
public abstract class IntProp extends Prop {
	public int getValue() {
		QPropDescI desc = getDesc(QPropDescI.class);
		// Bounds and default come from the descriptor found on the class.
		return Preferences.getInt(desc.key(), desc.min(), desc.max(), desc.def());
	}
}
