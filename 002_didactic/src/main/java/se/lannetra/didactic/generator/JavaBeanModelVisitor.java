package se.lannetra.didactic.generator;

/**
 * Callbacks fired by JavaBeanModel.visit, in the order type, fields, constructors, property
 * methods, other methods.
 */
public interface JavaBeanModelVisitor {

	/**
	 * Visit for type.
	 * 
	 * @param model The model.
	 */
	void visitForType(JavaBeanModel model);

	/**
	 * Visit for field.
	 * 
	 * @param property The property.
	 */
	void visitField(Property property);

	/**
	 * Visit for constructors.
	 * 
	 * @param model The model.
	 */
	void visitForConstructors(JavaBeanModel model);

	/**
	 * Visit for method.
	 * 
	 * @param property The property.
	 */
	void visitMethod(Property property);

	/**
	 * Visit for the non-property methods.
	 * 
	 * @param model The model.
	 */
	void visitMethods(JavaBeanModel model);

}
