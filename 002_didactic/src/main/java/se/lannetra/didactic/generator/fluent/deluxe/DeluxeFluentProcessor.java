/*
 * Annotation processor for types carrying the Fluent annotation. It gives the base processor the
 * shared deluxe fluent configuration and builds one DeluxeFluentObjectModelVisitor for each
 * annotated type element.
 */
package se.lannetra.didactic.generator.fluent.deluxe;

import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.TypeElement;

import se.lannetra.didactic.generator.AbstractJavaBeanProcessor;

/**
 * Processor generating the deluxe fluent API for types annotated with
 * {@code se.lannetra.didactic.annotation.fluent.Fluent}.
 */
@SupportedAnnotationTypes("se.lannetra.didactic.annotation.fluent.Fluent")
@SupportedSourceVersion(SourceVersion.RELEASE_8)
public class DeluxeFluentProcessor extends AbstractJavaBeanProcessor<DeluxeFluentAPIImplementationConfiguration> {

	@Override
	protected DeluxeFluentAPIImplementationConfiguration getConfiguration() {
		// Returns the single shared instance, so every visitor made here gets the same settings.
		return DeluxeFluentAPIImplementationConfiguration.getInstance();
	}

	@Override
	protected DeluxeFluentObjectModelVisitor createVisitor(DeluxeFluentAPIImplementationConfiguration configuration, TypeElement typeElement) {
		// Creates a new visitor for each type element, which is bound to it at construction.
		return new DeluxeFluentObjectModelVisitor(configuration, typeElement);
	}

}
