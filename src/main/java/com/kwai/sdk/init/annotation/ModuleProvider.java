/*
 * Runtime retention lets PluginManager read this annotation with getAnnotation, and a module class
 * without it is skipped.
 */
package com.kwai.sdk.init.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a module class and the interface it is registered under by PluginManager.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ModuleProvider {
  Class<?> interfaceClass();
}
