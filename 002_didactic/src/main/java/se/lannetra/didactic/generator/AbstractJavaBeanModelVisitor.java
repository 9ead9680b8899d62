/*
 * Builds one implementation class per visited bean model into the inherited compilation unit.
 * visitForType must run first: it names the class with the config's class renamer, creates the
 * class and applies the config's public and final flags. The helpers isSerializable and
 * isSingleton then add members to that class, so calling them earlier fails on a null myClass. The
 * qualified name, and with it the enabled state that write checks, stays empty until a class name
 * exists.
 */
package se.lannetra.didactic.generator;

import static com.github.javaparser.ast.Modifier.Keyword.FINAL;
import static com.github.javaparser.ast.Modifier.Keyword.PRIVATE;
import static com.github.javaparser.ast.Modifier.Keyword.PUBLIC;
import static com.github.javaparser.ast.Modifier.Keyword.STATIC;

import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.stmt.BlockStmt;

import java.io.Serializable;
import java.util.Optional;

import javax.lang.model.element.TypeElement;

public abstract class AbstractJavaBeanModelVisitor<C extends FunctionalAPIImplementationConfiguration>
		extends AbstractCodeWriter<C> implements JavaBeanModelVisitor {

	/**
	 * Both stay null until visitForType runs; qualifiedName is computed once and then cached.
	 */
	private String className, qualifiedName;

	protected ClassOrInterfaceDeclaration myClass;

	private final TypeElement resultType;

	private boolean markedForSingleton = false;

	public TypeElement getResultType() {
		return resultType;
	}

	public AbstractJavaBeanModelVisitor(final C config, TypeElement resultType) {
		super(config);
		this.resultType = resultType;
	}

	@Override
	public void visitForType(JavaBeanModel model) {
		className = config.getClassRenamer().rename(model);

		myClass = compilationUnit.addClass(className);

		myClass.setPublic(config.isPublic());
		myClass.setFinal(config.isFinal());
	}

	protected void isSerializable() {
		myClass.addImplementedType(Serializable.class);
		FieldDeclaration field = myClass.addPrivateField("long", "serialVersionUID");
		field.setFinal(true);
		field.setStatic(true);
		field.setJavadocComment("For serialization");

		VariableDeclarator var = field.getVariables().get(0);
		var.setInitializer("1L");
	}

	/**
	 * Marks the class as a singleton.
	 */
	protected void isSingleton() {
		markedForSingleton = true;
		
		// make final
		myClass.setFinal(true);
		
		// Produces an eager singleton: a private static final instance set to a new object, a
		// private no-argument constructor, and a public static final getInstance that returns the
		// instance.
		FieldDeclaration field = myClass.addPrivateField(myClass.getNameAsString(), "instance");
		field.setFinal(true);
		field.setStatic(true);
		field.setJavadocComment("Singleton instance");

		VariableDeclarator var = field.getVariables().get(0);
		var.setInitializer("new " + myClass.getNameAsString() + "()");

		myClass.addConstructor(PRIVATE);

		MethodDeclaration method = myClass.addMethod("getInstance", PUBLIC, FINAL, STATIC);

		BlockStmt body = new BlockStmt();
		body.addStatement("return instance;");

		method.setBody(body);
		method.setType(myClass.getNameAsString());
	}

	public CompilationUnit getCompilationUnit() {
		return compilationUnit;
	}

	public Optional<String> getClassName() {
		return Optional.ofNullable(className);
	}

	/**
	 * Returns the qualified name of the implementation class.
	 */
	@Override
	public Optional<String> getQualifiedName() {
		// With package "a.b" and class name "FooImpl", the result is "a.b.FooImpl"; before
		// visitForType it is empty.
		if (getClassName().isPresent() && qualifiedName == null) {
			qualifiedName = new StringBuilder(getPackageName()).append('.').append(className).toString();
		}
		return Optional.ofNullable(qualifiedName);
	}

	@Override
	public boolean isEnabled() {
		// As a result, write outputs the main class only after visitForType has set a class name.
		return getQualifiedName().isPresent();
	}

}
