/*
 * Lets a functional API configuration drive a code writer: write takes both the qualified name and
 * the enabled flag from the config.
 */
package se.lannetra.didactic.generator;

import java.util.Optional;

public class AbstractFunctionalAPICodeWriter<C extends FunctionalAPIConfiguration> extends AbstractCodeWriter<C> {

	public AbstractFunctionalAPICodeWriter(C config) {
		super(config);
	}
	
	@Override
	public Optional<String> getQualifiedName() {
		return Optional.of(config.getQualifiedName());
	}

	@Override
	public final boolean isEnabled() {
		return config.isEnabled();
	}

}
