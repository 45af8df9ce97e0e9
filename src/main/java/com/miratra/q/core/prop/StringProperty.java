package com.miratra.q.core.prop;

import bravarix.Preferences;

import org.jetbrains.annotations.NotNull;

/**
 * A string property described by {@link QPropDescS}; the value is never null.
 */
public abstract class StringProperty extends Prop {
	public String getValue() {
		QPropDescS desc = getDesc(QPropDescS.class);
		// An unset key gives the descriptor's default, which is empty unless set.
		return Preferences.getString(desc.key(), desc.def());
	}

	@NotNull
	public String get() {
		return getValue();
	}
}
