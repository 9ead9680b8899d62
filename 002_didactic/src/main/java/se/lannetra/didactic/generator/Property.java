package se.lannetra.didactic.generator;

import javax.lang.model.element.Element;
import javax.lang.model.type.TypeMirror;

/**
 * A bean property found from a field or derived from an is-method; equality and ordering use the
 * name only.
 */
public final class Property implements Comparable<Property>, NamedElement {

	private final JavaBeanModel model;
	private final String name;
	private TypeMirror fieldType;
	/**
	 * Properties are optional until a Fluent required flag or a NotNull annotation says otherwise.
	 */
	private boolean optional = true;
	private boolean writeable;
	private boolean readable;
	private boolean iterable;
	private final Element field;

	/**
	 * Get field.
	 * 
	 * @return If not derived, the field. Otherwise null.
	 */
	public Element getField() {
		return field;
	}

	/**
	 * Create property backed by a field.
	 * 
	 * @param aModel The model.
	 * @param aName  The name.
	 * @param field  The field.
	 */
	public Property(JavaBeanModel aModel, String aName, Element field) {
		if (aModel == null) {
			throw new IllegalArgumentException("model is void");
		}
		if (aName == null) {
			throw new IllegalArgumentException("aName is void");
		}
		if (field == null) {
			throw new IllegalArgumentException("field is void");
		}
		model = aModel;
		name = aName;
		// The property type is taken from the field; a derived property takes the getter's return
		// type instead.
		fieldType = field.asType();
		this.field = field;
	}

	/**
	 * Create derived field.
	 * 
	 * @param aModel     The model.
	 * @param aName      The name.
	 * @param returnType The type.
	 */
	public Property(JavaBeanModel aModel, String aName, TypeMirror returnType) {
		if (aModel == null) {
			throw new IllegalArgumentException("model is void");
		}
		if (aName == null) {
			throw new IllegalArgumentException("aName is void");
		}
		model = aModel;
		name = aName;
		fieldType = returnType;
		// A null field is what makes isDerived true.
		field = null;
	}

	/**
	 * Check if classes and names are equal.
	 * 
	 * @param obj The other object.
	 * @return True if equal.
	 */
	@Override
	public boolean equals(Object obj) {
		// Identity first; otherwise equal when same class and same name, whatever the type or
		// flags.
		boolean equal = super.equals(obj);

		if (!equal) {
			if (obj != null) {
				if (getClass() == obj.getClass()) {
					Property that = (Property) obj;
					equal = compareTo(that) == 0;
				}
			}
		}
		return equal;
	}

	/**
	 * Hash of the name, which is all that equality uses.
	 */
	@Override
	public int hashCode() {
		return name.hashCode();
	}

	/**
	 * Compare properties.
	 * 
	 * @return Same as for name comparison.
	 */
	@Override
	public int compareTo(Property that) {
		return getName().compareTo(that.getName());
	}

	/**
	 * Check if optional.
	 * 
	 * @return True unless marked as required or not null.
	 */
	public boolean isOptional() {
		return optional;
	}

	/**
	 * Set optional.
	 * 
	 * @param optional If true then accept missing associations.
	 */
	public void setOptional(boolean optional) {
		this.optional = optional;
	}

	/**
	 * Get simple name.
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Check if writeable.
	 * 
	 * @return If model is allowed to be altered regarding property.
	 */
	public boolean isWriteable() {
		return writeable;
	}

	/**
	 * Set writeable.
	 * 
	 * @param writeable If model is allowed to be altered regarding property.
	 */
	public void setWriteable(boolean writeable) {
		this.writeable = writeable;
	}

	/**
	 * Check if readable.
	 * 
	 * @return If model can provide property.
	 */
	public boolean isReadable() {
		return readable;
	}

	/**
	 * Set readable.
	 * 
	 * @param readable If model can provide property.
	 */
	public void setReadable(boolean readable) {
		this.readable = readable;
	}

	/**
	 * Check if iterable.
	 * 
	 * @return True if iterable.
	 */
	public boolean isIterable() {
		return iterable;
	}

	/**
	 * Set iterable.
	 * 
	 * @param iterable True if iterable.
	 */
	public void setIterable(boolean iterable) {
		this.iterable = iterable;
	}

	/**
	 * Check if derived.
	 * 
	 * @return True if not having a field.
	 */
	public boolean isDerived() {
		return field == null;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Property [name=");
		builder.append(name);
		builder.append(", fieldType=");
		builder.append(fieldType);
		builder.append(", optional=");
		builder.append(optional);
		builder.append(", writeable=");
		builder.append(writeable);
		builder.append(", readable=");
		builder.append(readable);
		builder.append(", iterable=");
		builder.append(iterable);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Check if of type.
	 * 
	 * @param paramType The type to check.
	 * @return True if of the given type.
	 */
	public boolean ofType(TypeMirror paramType) {
		// Exact TypeMirror equality; setters and getters are matched only when this holds.
		return fieldType.equals(paramType);
	}

	/**
	 * Get field type.
	 * 
	 * @return The field type.
	 */
	public TypeMirror getFieldType() {
		return fieldType;
	}

	/**
	 * Set field type.
	 * 
	 * @param fieldType The field type.
	 */
	public void setFieldType(TypeMirror fieldType) {
		this.fieldType = fieldType;
	}

	/**
	 * Get camel cased property name with initial capital letter.
	 * 
	 * @param aName The property name.
	 * @return the upper camel case property name.
	 */
	public static String toUpperName(String aName) {
		StringBuilder builder = new StringBuilder();
		// Needs a non-empty name; "name" gives "Name", and only the first character changes, so
		// "URL" stays "URL".
		char c = Character.toUpperCase(aName.charAt(0));
		builder.append(c);
		builder.append(aName.subSequence(1, aName.length()));
		return builder.toString();
	}

	/**
	 * Get camel cased property name with initial capital letter.
	 * 
	 * @return the upper camel case property name.
	 */
	public String toUpperName() {
		return toUpperName(name);
	}

	/**
	 * Get camel cased property name with initial lower case letter.
	 * 
	 * @param aName The property name.
	 * @return the lower camel case property name.
	 */
	public static String toLowerName(String aName) {
		StringBuilder builder = new StringBuilder();
		// Needs a non-empty name; "Name" gives "name", "URL" gives "uRL".
		char c = Character.toLowerCase(aName.charAt(0));
		builder.append(c);
		builder.append(aName.subSequence(1, aName.length()));
		return builder.toString();
	}

	/**
	 * Get camel cased property name with initial lower case letter.
	 * 
	 * @return the lower camel case property name.
	 */
	public String toLowerName() {
		return toLowerName(name);
	}

	/**
	 * The methods name for setting the property.
	 * 
	 * @return The setter methods name.
	 */
	public String getSetMethodName() {
		StringBuilder builder = new StringBuilder("set");
		builder.append(toUpperName());
		return builder.toString();
	}

	/**
	 * The methods name for checking presence of the property.
	 * 
	 * @return The has methods name.
	 */
	public String getHasMethodName() {
		StringBuilder builder = new StringBuilder("has");
		builder.append(toUpperName());
		return builder.toString();
	}

	/**
	 * The methods name for getting the property.
	 * 
	 * @return The getter methods name.
	 */
	public String getGetMethodName() {
		StringBuilder builder = new StringBuilder();
		// Only primitive boolean uses "is", so "active" gives isActive while a Boolean field gives
		// getActive.
		if (fieldType.toString().equals("boolean")) {
			builder.append("is");
		} else {
			builder.append("get");
		}
		builder.append(toUpperName());
		return builder.toString();
	}

	/**
	 * Parameter name according to the convention a<something>.
	 * 
	 * @return The parameter name.
	 */
	public String getParameterName() {
		// "name" gives "aName", and "oid" gives "anOid".
		StringBuilder builder = new StringBuilder("a");
		char c = Character.toUpperCase(name.charAt(0));
		String cased;
		switch (c) {
		case 'A':
		case 'E':
		case 'I':
		case 'O':
		case 'U':
			cased = "n" + c;
			break;
		default:
			cased = c + "";
		}
		builder.append(cased).append(name.substring(1));
		return builder.toString();
	}

	public JavaBeanModel getModel() {
		return model;
	}

}
