/*
 * Annotation processor for types marked with the Fluent annotation, plugging the basic builder
 * configuration and visitor into the shared Java bean processing flow.
 */
package se.lannetra.didactic.generator.fluent.basic;

import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.TypeElement;

import se.lannetra.didactic.generator.AbstractJavaBeanProcessor;

/**
 * The basic fluent processor.
 */
@SupportedAnnotationTypes("se.lannetra.didactic.annotation.fluent.Fluent")
@SupportedSourceVersion(SourceVersion.RELEASE_8)
public class BasicFluentProcessor extends AbstractJavaBeanProcessor<BasicFluentAPIImplementationConfiguration> {

    @Override
    protected BasicFluentAPIImplementationConfiguration getConfiguration() {
        // Always the same singleton, so every processed type uses one set of settings.
        return BasicFluentAPIImplementationConfiguration.getInstance();
    }

    @Override
    protected BasicFluentObjectModelVisitor createVisitor(BasicFluentAPIImplementationConfiguration configuration,
            TypeElement typeElement) {

        // A new visitor is created for each annotated type, since each one builds its own
        // generated class.
        return new BasicFluentObjectModelVisitor(configuration, typeElement);
    }


}
