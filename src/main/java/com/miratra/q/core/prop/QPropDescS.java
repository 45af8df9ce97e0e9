package com.miratra.q.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a string property.
 * It is written on the `extends` clause of the property class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE_USE)
public @interface QPropDescS {
	String key();

	/**
	 * With this empty default, StringProp reads null for an unset key.
	 */
	String def() default "";

	boolean needsRestart() default true;

	String desc() default "";
}
