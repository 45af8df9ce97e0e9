package com.miratra.q.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes an int property; its value is clamped to min..max.
 * It is written on the `extends` clause of the property class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE_USE)
public @interface QPropDescI {
	String key();

	/**
	 * Used when the key has no value.
	 */
	int def();

	/**
	 * The defaults leave the range unbounded.
	 */
	int min() default Integer.MIN_VALUE;

	int max() default Integer.MAX_VALUE;

	boolean needsRestart() default true;

	String desc() default "";
}
