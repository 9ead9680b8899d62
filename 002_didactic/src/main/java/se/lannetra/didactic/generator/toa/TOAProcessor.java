/*
 * Annotation processor for JPA entity types. It supplies the TOA settings and one TOAVisitor per
 * entity type element.
 */
package se.lannetra.didactic.generator.toa;

import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.TypeElement;

import se.lannetra.didactic.generator.AbstractJavaBeanProcessor;

/**
 * JPA's Entity annotation selects the types handled here, not a project annotation.
 */
@SupportedAnnotationTypes("javax.persistence.Entity")
@SupportedSourceVersion(SourceVersion.RELEASE_8)
public class TOAProcessor extends AbstractJavaBeanProcessor<TOAAPIImplementationConfiguration> {

	@Override
	protected TOAAPIImplementationConfiguration getConfiguration() {
		return TOAAPIImplementationConfiguration.getInstance();
	}

	@Override
	protected TOAVisitor createVisitor(TOAAPIImplementationConfiguration configuration, TypeElement typeElement) {
		return new TOAVisitor(configuration, typeElement);
	}

}
