package com.miratra.q.core.prop;

import bravarix.Strings;

import org.jetbrains.annotations.Nullable;

/**
 * A string property whose value is null when it is unset or empty.
 */
public abstract class StringProp extends StringProperty {
	@Override
	@Nullable
	public String getValue() {
		// Unset and empty look the same, as both give null.
		return Strings.nullIfEmpty(super.getValue());
	}
}
