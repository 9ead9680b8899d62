/*
 * Builds a model of a bean-like class from annotation-processing type elements. get(TypeElement)
 * derives the simple name and package. For non-abstract types it then calls get(model, element),
 * which turns each instance field into a Property, sets its flags from matching public set/get/has
 * methods, adds public @Fluent no-arg "is" methods as derived properties, and recurses into
 * superclasses. Properties sit in a name-ordered set, so a later property with an existing name is
 * dropped and iteration is alphabetical. visit drives a JavaBeanModelVisitor over the result in a
 * fixed order.
 */
package se.lannetra.didactic.generator;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.ExecutableType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.validation.constraints.NotNull;

import se.lannetra.didactic.annotation.fluent.Fluent;

public class JavaBeanModel implements Iterable<Property>, NamedElement {

	private String name;
	private String pack;
	private TypeElement typeElement;
	/**
	 * Ordered and deduplicated by Property.compareTo, which compares names only, so flags may be
	 * changed after a property is added.
	 */
	private Set<Property> properties = new TreeSet<>();

	/**
	 * Get stream of properties.
	 * 
	 * @return The properties.
	 */
	public Stream<Property> stream() {
		return properties.stream();
	}

	/**
	 * Get type element.
	 * 
	 * @return The type element.
	 */
	public TypeElement getTypeElement() {
		return typeElement;
	}

	/**
	 * Create model for a type element.
	 * 
	 * @param typeElement The type element.
	 */
	private JavaBeanModel(TypeElement typeElement) {
		this.typeElement = typeElement;
	}

	/**
	 * Get qualified name.
	 * 
	 * @return The qualified name.
	 */
	public String getQualifiedName() {
		// In the default package pack is "", so a class Foo gives ".Foo".
		return getPack() + '.' + getName();
	}

	/**
	 * Get simple name.
	 * 
	 * @return The name.
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Set simple name.
	 * 
	 * @param aName The name.
	 */
	public void setName(String aName) {
		name = aName;
	}

	/**
	 * Get package name.
	 * 
	 * @return The package name.
	 */
	public String getPack() {
		return pack;
	}

	/**
	 * Set package name.
	 * 
	 * @param aPack The package name.
	 */
	public void setPack(String aPack) {
		pack = aPack;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("JavaBeanModel [name=");
		builder.append(name);
		builder.append(", package=");
		builder.append(pack);
		builder.append("\n");
		for (Property property : properties) {
			builder.append("  -");
			builder.append(property);
			builder.append("\n");
		}

		builder.append("\n");
		builder.append("]");

		return builder.toString();
	}

	/**
	 * Get java bean model.
	 * 
	 * @param typeElement The type element.
	 * @return The model.
	 */
	public static JavaBeanModel get(TypeElement typeElement) {
		JavaBeanModel model = new JavaBeanModel(typeElement);

		String className = typeElement.getSimpleName().toString();
		model.setName(className);
		String qn = typeElement.getQualifiedName().toString();
		// Package is the qualified name minus ".SimpleName", e.g. "se.x.Foo" (8) minus "Foo" (3)
		// and the dot gives length 4, "se.x". The default package gives "".
		int maxLength = qn.length() - className.length() - 1;
		String packageName = maxLength < 0 ? "" : qn.substring(0, maxLength);
		model.setPack(packageName);

		// Abstract types keep name and package but get no properties here; abstract superclasses
		// are still scanned when reached through the recursion below, which has no such check.
		if (!typeElement.getModifiers().contains(Modifier.ABSTRACT)) {
			get(model, typeElement);
		}
		return model;
	}

	/**
	 * Search and add properties.
	 * 
	 * @param model       The model.
	 * @param typeElement The type element to search among.
	 * @return The model.
	 */
	public static JavaBeanModel get(JavaBeanModel model, TypeElement typeElement) {

		List<Element> classElements = (List<Element>) typeElement.getEnclosedElements();

		List<Element> fields = classElements.stream().filter(x -> x.getKind() == ElementKind.FIELD)
				.collect(Collectors.toList());

		// Fields of this type are handled before any superclass fields, so a subclass field hides
		// a same-named superclass field.
		for (Element field : fields) {
			if (field.getModifiers().contains(Modifier.STATIC)) {
				continue;
			}
			Fluent fieldAnnotation = field.getAnnotation(Fluent.class);
			if (fieldAnnotation != null) {
				// A field without @Fluent is included; only @Fluent with value false excludes it.
				if (!fieldAnnotation.value()) {
					continue;
				}
			}

			String fieldName = field.getSimpleName().toString();
			TypeMirror fieldType = field.asType();

			// The property must exist before the accessor scans, which match against its name and
			// type.
			Property property = new Property(model, fieldName, field);
			model.properties.add(property);

			// The order matters: a has method runs after set and get and can turn optional back
			// on, and the field-level required or @NotNull checks below run last and override all
			// three.
			processSetMethod(classElements, fields, property);

			processGetMethod(classElements, fields, property);

			processHasMethod(classElements, fields, property);

			// Collections and maps count as iterable, other java.util types such as dates do not.
			boolean indexed = isIterable(fieldType);
			property.setIterable(indexed);

			if (fieldAnnotation != null) {
				if (fieldAnnotation.required()) {
					property.setOptional(false);
				}
			}

			NotNull nullAnnotation = field.getAnnotation(NotNull.class);
			if (nullAnnotation != null) {
				property.setOptional(false);
			}
		}

		// Second pass: public no-argument "is" methods marked @Fluent become properties without a
		// backing field.
		List<Element> methods = classElements.stream().filter(x -> x.getKind() == ElementKind.METHOD)
				.filter(x -> x.getSimpleName().toString().startsWith("is"))
				.filter(x -> ((ExecutableType) x.asType()).getParameterTypes().size() == 0)
				.collect(Collectors.toList());
		for (Element element : methods) {

			Fluent isFluent = element.getAnnotation(Fluent.class);
			if (isFluent == null) {
				continue;
			}
			String methodName = element.getSimpleName().toString();

			String propertyName = methodName.substring(2, methodName.length());
			Optional<Property> existing = model.properties.stream().filter(p -> p.getName().equals(propertyName))
					.findFirst();

			if (existing.isPresent()) {
				continue;
			}

			StringBuilder builder = new StringBuilder();
			// "isActive" gives "Active" above and "active" here.
			builder.append(Character.toLowerCase(propertyName.charAt(0)));
			builder.append(propertyName.substring(1, propertyName.length()));
			String propertyNameValue = builder.toString();

			ExecutableElement getMethod = (ExecutableElement) element;
			if (!getMethod.getModifiers().contains(Modifier.PUBLIC)) {
				continue;
			}

			TypeMirror returnType = getMethod.getReturnType();

			// Derived properties are readable but never writeable, and stay optional by default.
			Property property = new Property(model, propertyNameValue, returnType);

			property.setReadable(true);
			// Ignored by the set if a property with the same name is already present.
			model.properties.add(property);
		}

		// Object and interfaces report a superclass of kind NONE, which ends the recursion.
		TypeMirror superClass = typeElement.getSuperclass();
		if (superClass.getKind() != TypeKind.NONE) {
			if (superClass instanceof DeclaredType) {
				DeclaredType declared = (DeclaredType) superClass;
				Element superElement = declared.asElement();
				if (superElement instanceof TypeElement) {
					get(model, (TypeElement) superElement);
				} else {
					System.out.println("Not instanceof TypeElement" + superElement);
				}
			} else {
				System.out.println("Not instanceof DeclaredType");
			}
		}

		return model;
	}

	/**
	 * Marks the property writeable when a public method exists whose name is exactly
	 * getSetMethodName(), e.g. field "name" gives "setName", with one parameter whose type equals
	 * the field type and a void return.
	 */
	private static void processSetMethod(List<Element> classElements, List<Element> fields, Property property) {

		List<Element> methods = classElements.stream().filter(x -> x.getKind() == ElementKind.METHOD)
				.filter(x -> x.getSimpleName().toString().startsWith("set"))
				.filter(x -> ((ExecutableType) x.asType()).getParameterTypes().size() == 1)
				.collect(Collectors.toList());

		for (Element element : methods) {
			String methodName = element.getSimpleName().toString();
			String expectedMethodName = property.getSetMethodName();
			if (!expectedMethodName.equals(methodName)) {
				continue;
			}

			ExecutableElement setMethod = (ExecutableElement) element;
			if (!setMethod.getModifiers().contains(Modifier.PUBLIC)) {
				continue;
			}

			VariableElement parameter = setMethod.getParameters().get(0);
			TypeMirror paramType = parameter.asType();

			if (!property.ofType(paramType)) {
				continue;
			}

			TypeMirror returnType = setMethod.getReturnType();
			// The return type is compared by its printed form.
			if (!returnType.toString().equals("void")) {
				continue;
			}

			NotNull nullAnnotation = setMethod.getAnnotation(NotNull.class);
			if (nullAnnotation != null) {
				// A @NotNull setter makes the property required, unless a later has method makes
				// it optional again.
				property.setOptional(false);
			}

			property.setWriteable(true);

		}

	}

	/**
	 * Marks the property readable when a public no-argument method named by getGetMethodName()
	 * returns exactly the field type; a primitive boolean field "active" needs "isActive", while a
	 * Boolean field needs "getActive".
	 */
	private static void processGetMethod(List<Element> classElements, List<Element> fields, Property property) {

		List<Element> methods = classElements.stream().filter(x -> x.getKind() == ElementKind.METHOD)
				.filter(x -> x.getSimpleName().toString().startsWith("get")
						|| x.getSimpleName().toString().startsWith("is"))
				.filter(x -> ((ExecutableType) x.asType()).getParameterTypes().size() == 0)
				.collect(Collectors.toList());

		for (Element element : methods) {

			String methodName = element.getSimpleName().toString();

			String expectedMethodName = property.getGetMethodName();
			if (!expectedMethodName.equals(methodName)) {
				continue;
			}

			ExecutableElement getMethod = (ExecutableElement) element;
			if (!getMethod.getModifiers().contains(Modifier.PUBLIC)) {
				continue;
			}

			TypeMirror returnType = getMethod.getReturnType();

			if (!property.ofType(returnType)) {
				continue;
			}

			NotNull nullAnnotation = getMethod.getAnnotation(NotNull.class);
			if (nullAnnotation != null) {
				property.setOptional(false);
			}

			property.setReadable(true);
		}

	}

	/**
	 * Marks the property optional when a public no-argument method such as "hasAddress" returns
	 * primitive boolean and its derived name "address" matches both this property and a field of
	 * the same type.
	 */
	private static void processHasMethod(List<Element> classElements, List<Element> fields, Property property) {

		List<Element> methods = classElements.stream().filter(x -> x.getKind() == ElementKind.METHOD)
				.filter(x -> x.getSimpleName().toString().startsWith("has"))
				.filter(x -> ((ExecutableType) x.asType()).getParameterTypes().size() == 0)
				.collect(Collectors.toList());

		for (Element element : methods) {
			String methodName = element.getSimpleName().toString();
			String propertyName = methodName.substring(3, methodName.length());
			StringBuilder builder = new StringBuilder();
			builder.append(Character.toLowerCase(propertyName.charAt(0)));
			builder.append(propertyName.substring(1, propertyName.length()));
			String propertyNameValue = builder.toString();

			if (!property.getName().equals(propertyNameValue)) {
				continue;
			}

			ExecutableElement hasMethod = (ExecutableElement) element;
			if (!hasMethod.getModifiers().contains(Modifier.PUBLIC)) {
				continue;
			}
			TypeMirror returnType = hasMethod.getReturnType();
			if (!returnType.toString().equals("boolean")) {
				continue;
			}

			Optional<Element> optionField = fields.stream()
					.filter(f -> f.getSimpleName().toString().equals(propertyNameValue)).findFirst();
			// The first match settles the result, so the loop stops.
			if (optionField.isPresent()) {
				property.setOptional(true);
				break;
			}

		}

	}

	/**
	 * True for a type that is or extends java.lang.Iterable or java.util.Map.
	 */
	private static boolean isIterable(TypeMirror type) {
		// Primitives and arrays are never iterable, and neither are other non-declared types.
		if (!(type instanceof DeclaredType)) {
			return false;
		}
		// The search follows interfaces and superclasses, e.g. ArrayList reaches Iterable through
		// List and Collection, and HashMap reaches Map directly; the superclass of Object is not a
		// DeclaredType, which ends the recursion.
		TypeElement element = (TypeElement) ((DeclaredType) type).asElement();
		String name = element.getQualifiedName().toString();
		return name.equals("java.lang.Iterable") || name.equals("java.util.Map")
				|| element.getInterfaces().stream().anyMatch(JavaBeanModel::isIterable)
				|| isIterable(element.getSuperclass());
	}

	@Override
	public Iterator<Property> iterator() {
		return properties.iterator();
	}

	/**
	 * Calls visitForType once, visitField for each property, visitForConstructors once,
	 * visitMethod for each property, then visitMethods once; both property loops run in name
	 * order.
	 */
	public void visit(JavaBeanModelVisitor visitor) {
		visitor.visitForType(this);

		for (Property property : properties) {
			visitor.visitField(property);
		}

		visitor.visitForConstructors(this);

		for (Property property : properties) {
			visitor.visitMethod(property);
		}

		visitor.visitMethods(this);

	}

}
