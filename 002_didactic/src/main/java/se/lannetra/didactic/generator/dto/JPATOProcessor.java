package se.lannetra.didactic.generator.dto;

import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.TypeElement;

import se.lannetra.didactic.generator.AbstractJavaBeanProcessor;

/**
 * JPA Annotation processor : if used, creates for any JPA Entity, a TO counterpart.
 */
@SupportedAnnotationTypes({"javax.persistence.Entity",
  "javax.persistence.Embeddable", "javax.persistence.IdClass"})
@SupportedSourceVersion(SourceVersion.RELEASE_8)
public class JPATOProcessor extends
    AbstractJavaBeanProcessor<DTOImplementationConfiguration> {

  // Every call returns the same singleton, so one set of system properties configures all
  // processed entities.
  @Override
  protected DTOImplementationConfiguration getConfiguration() {
    return DTOImplementationConfiguration.getInstance();
  }

  @Override
  protected TransferableObjectModelVisitor createVisitor(DTOImplementationConfiguration configuration,
                                                          TypeElement typeElement) {
    // A new visitor is created for each element because the visitor keeps per-type state such as
    // the TO class name.
    return new TransferableObjectModelVisitor(configuration, typeElement);
  }

  // A DTO holds the DTOs of the entities it refers to.
  @Override
  protected boolean isRewritingReferences() {
    return true;
  }
}
