package com.miratra.q.core.prop;

import java.lang.annotation.Annotation;

/**
 * Base of the properties: finds the descriptor annotation on the {@code extends} clause of the
 * property class (or on the class itself), as an annotation on a {@code new} expression can't be
 * read.
 */
abstract class Prop {
	<A extends Annotation> A getDesc(Class<A> type) {
		// Walks up from the concrete class, so a subclass's descriptor wins over its parent's.
		for (Class<?> c = getClass(); c != Prop.class; c = c.getSuperclass()) {
			A desc = c.getAnnotatedSuperclass().getAnnotation(type);
			if (desc == null) {
				desc = c.getAnnotation(type);
			}
			if (desc != null) {
				return desc;
			}
		}
		// Reached when no class below Prop carries the annotation.
		throw new IllegalStateException(getClass().getName() + " has no @" + type.getSimpleName());
	}
}
