/*
 * Declares a source-only constructor annotation that names one field and can be written more than
 * once on the same constructor.
 */
package se.lannetra.didactic.annotation.fluent;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.CONSTRUCTOR})
@Repeatable(FluentConstructorArguments.class)
public @interface FluentConstructorArgument {

    // It has no default, so every use must give a field name.
    String fieldName();

}
