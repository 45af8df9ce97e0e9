package com.miratra.q.core.prop;

import bravarix.Preferences;

/**
 * A boolean property described by {@link QPropDescB}.
 */
public abstract class BooleanProp extends Prop {
	public boolean getValue() {
		return getValue(getDesc(QPropDescB.class).def());
	}

	/**
	 * The given default replaces the descriptor's when neither the key nor an alternate has a value.
	 */
	public boolean getValue(boolean def) {
		QPropDescB desc = getDesc(QPropDescB.class);
		String value = Preferences.getString(desc.key(), null);
		// Alternates are tried in order and the first with a value wins. The default "" splits to
		// one blank entry, which is skipped.
		for (String key : desc.alternates().split(",")) {
			if (value == null && !key.isBlank()) {
				value = Preferences.getString(key.trim(), null);
			}
		}
		// Any text but "true", in any case, reads as false.
		return value != null ? Boolean.parseBoolean(value.trim()) : def;
	}
}
