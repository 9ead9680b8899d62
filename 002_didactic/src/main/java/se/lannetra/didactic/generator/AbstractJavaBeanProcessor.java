package se.lannetra.didactic.generator;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.logging.Logger;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.AnnotationValue;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.Elements;
import javax.lang.model.util.Types;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.tools.Diagnostic;

import se.lannetra.didactic.annotation.fluent.Fluent;

/**
 * An abstract annotation processor that handles the processing code shared by
 * the generators of different APIs. Subclasses supply the configuration and
 * the visitor that builds the implementation classes.
 * 
 * @param <C>
 */
public abstract class AbstractJavaBeanProcessor<C extends FunctionalAPIImplementationConfiguration>
		extends AbstractProcessor {

	/**
	 * Only classes pass, so interfaces, enums and records are skipped.
	 */
	private static final Predicate<Element> classFilter = e -> e.getKind() == ElementKind.CLASS;

	/**
	 * Abstract classes are skipped as well.
	 */
	private static final Predicate<Element> concreteClass = e -> {
		return !e.getModifiers().contains(Modifier.ABSTRACT);
	};

	private HashMap<TypeElement, JavaBeanModel> completeModels = new HashMap<>();

	/**
	 * The filter that will remove unwanted elements. It filters out anything but
	 * concrete classes.
	 * 
	 * @return
	 */
	private Predicate<Element> getElementFilter() {
		return classFilter.and(concreteClass);
	}

	private Logger logger = Logger.getLogger(AbstractJavaBeanProcessor.class.getName());

	@Override
	public final boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
		System.out.println("Starting the processor " + getProcessorName());

		final C configuration = getConfiguration();

		// this will be a set of all elements.
		Set<Element> total = new HashSet<>();

		final CompilerOrder order = new CompilerOrder();

		for (TypeElement annotation : annotations) {
			System.out.println("Collection elements for annotation " + annotation.toString());
			final Set<? extends Element> annotatedElements = roundEnv.getElementsAnnotatedWith(annotation);

			// filter out the ones we might wanna ignore.
			final Predicate<Element> predicate = getElementFilter();

			annotatedElements.stream().filter(predicate).forEach(e -> {
				final TypeElement te = (TypeElement) e;

				// create the model
				final JavaBeanModel model = JavaBeanModel.get(te);

				completeModels.put(te, model);

				total.add(te);
				order.addModel(model);
			});

		}

		final Renamer classRenamer = configuration.getClassRenamer();
		final String implementationPackage = configuration.getPackageName();

		// Runs in CompilerOrder order. It first rewrites property types that point at other
		// models, where this processor does so, then generates code for entities.
		for (JavaBeanModel model : order) {
			System.out.println("Processing model " + model);

			for (Property property : model) {
				if (!isRewritingReferences()) {
					break;
				}
				final TypeMirror fieldType = property.getFieldType();

				// we need to handle the embedded elements separately. A derived property has no
				// field.
				final Embedded embedded = property.isDerived() ? null : property.getField().getAnnotation(Embedded.class);

				// Embedded types are matched by type string, other fields by TypeMirror equality.
				if (embedded != null) {
					// handle embedded separately.

					Optional<JavaBeanModel> result = order.stream()
							.filter(m -> m.getTypeElement().asType().toString().equals(fieldType.toString()))
							.findFirst();

					if (result.isPresent()) {
						// we could be reusing something already existing.
						JavaBeanModel embeddedType = result.get();

						// The field type only changes when the embedded class carries @Fluent with
						// a voType. Otherwise it stays as declared.
						Optional<? extends AnnotationMirror> optionalAnnotationMirror = getAnnotationMirror(
								embeddedType.getTypeElement(), Fluent.class);

						if (optionalAnnotationMirror.isPresent()) {
							final AnnotationMirror annotationMirror = optionalAnnotationMirror.get();
							// Defaults are included, so the default voType, Void, counts as none.
							Optional<? extends AnnotationValue> voType = getAnnotationValue(annotationMirror, "voType");
							if (voType.isPresent() && !voType.get().getValue().toString().equals(Void.class.getName())) {
								// we have a different VOType
								String fqn = voType.get().getValue().toString();

								System.out.println("Property "+property.getName()+" will be using vo" + fqn);

								TypeMirror convertedFieldType = new NamedTypeMirror(fqn);

								property.setFieldType(convertedFieldType);
							}
						}
					} else {
						// An embedded type that is not an annotated concrete class in this round,
						// such as one compiled earlier, keeps its declared type.
						System.out.println("Embedded type " + fieldType.toString() + " not found in compiler.");
					}
				} else {
					// need to find the rename stuff.
					Optional<JavaBeanModel> result = order.stream()
							.filter(m -> m.getTypeElement().asType().equals(fieldType)).findFirst();
					if (result.isPresent()) {
						final JavaBeanModel otherModel = result.get();

						// we can find the name using the renamer.
						String translatedClassName = classRenamer.rename(otherModel);

						// we also need to use the full name.
						String fqn = implementationPackage + "." + translatedClassName;

						TypeMirror convertedFieldType = new NamedTypeMirror(fqn);

						property.setFieldType(convertedFieldType);
					}

				}

			}

			TypeElement typeElement = model.getTypeElement();
			final Entity entityAnnotation = typeElement.getAnnotation(Entity.class);
			// Only @Entity classes get an implementation. The other models only serve the type
			// rewriting above.
			if (entityAnnotation != null) {

				final AbstractJavaBeanModelVisitor<C> visitor = createVisitor(configuration, typeElement);
				model.visit(visitor);

				// write the results.
				try {
					// A failed write is reported as an error, and the remaining models are still
					// processed.
					visitor.write(processingEnv);
				} catch (IOException e) {
					processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, e.toString(), typeElement);
				}
			}
		}
		System.out.println("Ending the processor " + getProcessorName() + " processed " + total.size());

		// The API is written only in a round that matched at least one class. A second such round
		// asks the Filer for the same name again.
		if (!total.isEmpty()) {
			// there was a generation.

			final FunctionalAPIConfiguration api = configuration.getAPI();

			if (api.isEnabled()) {
				try {
					api.write(processingEnv);
					System.out.println("API for " + getProcessorName() + " has been written.");
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				System.out.println("No API for " + getProcessorName() + " has been written since it has been disabled.");
			}

		}
		// Returning false leaves the annotations unclaimed, so other processors still see them.
		return false;
	}

	public Optional<? extends AnnotationMirror> getAnnotationMirror(Element element,
			Class<? extends Annotation> annotationClass) {
		String annotationClassName = annotationClass.getName();
		// Matches by fully qualified annotation name. The result is empty when the element lacks
		// the annotation.
		return element.getAnnotationMirrors().stream()
				.filter(m -> m.getAnnotationType().toString().equals(annotationClassName)).findFirst();
	}

	public Optional<? extends AnnotationValue> getAnnotationValue(AnnotationMirror annotationMirror, String name) {
		final Elements elementUtils = processingEnv.getElementUtils();
		Map<? extends ExecutableElement, ? extends AnnotationValue> elementValues = elementUtils
				.getElementValuesWithDefaults(annotationMirror);
		Set<? extends ExecutableElement> keys = elementValues.keySet();
		AnnotationValue foundValue = null;
		// There is no break, so the last key with this name wins. Annotation member names are
		// unique, so at most one matches.
		for (ExecutableElement key : keys) {
			String aName = key.getSimpleName().toString();
			if (name.equals(aName)) {
				foundValue = elementValues.get(key);
			}
		}
		return Optional.ofNullable(foundValue);
	}

	private TypeElement asTypeElement(TypeMirror typeMirror) {
		final Types typeUtils = processingEnv.getTypeUtils();
		return (TypeElement) typeUtils.asElement(typeMirror);
	}

	/**
	 * Implementations of the {@link #process(Set, RoundEnvironment)} only need to
	 * return an implementation of a configuration instance in order to be able to
	 * reuse the implementation.
	 * 
	 * @return the configuration specific to this processor.
	 */
	protected abstract C getConfiguration();

	/**
	 * Creates the visitor that builds the implementation class.
	 * 
	 * @param config
	 * @param resultType
	 * @return
	 */
	protected abstract AbstractJavaBeanModelVisitor<C> createVisitor(C config, TypeElement resultType);

	/**
	 * Whether a property whose type is another model of the round takes that model's generated
	 * class as its type. Only the generated classes of JPATOProcessor refer to each other; the
	 * others keep the declared types.
	 */
	protected boolean isRewritingReferences() {
		return false;
	}

	/**
	 * The name of the processor.
	 */
	protected String getProcessorName() {
		// The concrete subclass name, used only in log output.
		return this.getClass().getSimpleName();
	}

}
