/*
 * Fluent builder configuration that also names the field holding the wrapped bean.
 */
package se.lannetra.didactic.generator.fluent;

import se.lannetra.didactic.generator.FunctionalAPIImplementationConfiguration;

public interface FluentAPIImplementationConfiguration extends FunctionalAPIImplementationConfiguration {
    String getFieldName();
}
