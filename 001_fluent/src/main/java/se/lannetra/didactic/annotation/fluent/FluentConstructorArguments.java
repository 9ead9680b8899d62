/*
 * Holds the values when FluentConstructorArgument is repeated on one constructor, since the
 * compiler wraps the repeats in this container.
 */
package se.lannetra.didactic.annotation.fluent;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Its retention and target must stay compatible with FluentConstructorArgument's, or the
 * repetition won't compile.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.CONSTRUCTOR)
public @interface FluentConstructorArguments {

    FluentConstructorArgument[] value();

}
