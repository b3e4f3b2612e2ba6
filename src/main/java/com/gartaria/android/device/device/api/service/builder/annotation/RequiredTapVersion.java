/*
 * Marks a method with a minimum version string in min(). Runtime retention lets reflection read
 * it, and @Documented puts it into generated Javadoc.
 */
package com.gartaria.android.device.device.api.service.builder.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RequiredTapVersion {
    String min();
}
