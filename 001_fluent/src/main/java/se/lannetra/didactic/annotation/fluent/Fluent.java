/*
 * Declares a source-only annotation for types, methods and fields that carries one class and two
 * boolean flags.
 */
package se.lannetra.didactic.annotation.fluent;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * SOURCE retention means the compiler drops it, so only annotation processors can read it.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
public @interface Fluent {

    Class<?> voType() default Void.class;

    boolean value() default true;

    boolean required() default false;

}
