package com.miratra.q.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a boolean property.
 * It is written on the `extends` clause of the property class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE_USE)
public @interface QPropDescB {
	String key();

	/**
	 * Used when neither the key nor an alternate has a value, unless getValue(boolean) gets
	 * another.
	 */
	boolean def();

	/**
	 * Older keys, separated by commas, read when the key itself has no value.
	 */
	String alternates() default "";

	boolean needsRestart() default true;

	String desc() default "";
}
