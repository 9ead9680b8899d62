package se.lannetra.didactic.generator.toa;

import com.github.javaparser.ast.NodeList;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.stmt.BlockStmt;
import com.github.javaparser.ast.type.ClassOrInterfaceType;
import com.github.javaparser.ast.type.Type;
import com.github.javaparser.ast.type.TypeParameter;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.processing.ProcessingEnvironment;

import se.lannetra.didactic.generator.APIConfiguration;
import se.lannetra.didactic.generator.AbstractFunctionalAPICodeWriter;
import se.lannetra.didactic.generator.FunctionalAPIConfiguration;

/**
 * Configurations for a the {@link FunctionalInterface} generation. If property
 *
 * <pre>
 * -Dse.lannetra.didactic.generator.toa.interface.generate=false
 * </pre>
 *
 * then the processor will not generate the interface. This might be domain
 * specific, so you can disable.
 *
 * <pre>
 * -Dse.lannetra.didactic.generator.toa.interface.name=CustomName
 * -Dse.lannetra.didactic.generator.toa.interface.package=com.some.package
 * -Dse.lannetra.didactic.generator.toa.interface.message=convert
 * </pre>
 *
 * These properties are only used if
 * {@link #GENERATE_INTERFACE_TOA generation is enabled}.
 *
 * Message name is the name of the method in the API. Fex. default is
 *
 * <pre>
 * public interface TransferableObjectAssembler&lt;F extends Serializable, T extends Serializable&gt; {
 *     T assemble(F from);
 *     default List&lt;T&gt; assemble(Collection&lt;F&gt; collection) { ... }
 * }
 * </pre>
 *
 */
public final class TOAAPIConfiguration implements FunctionalAPIConfiguration {

	private static final String INTERFACE_TOA_NAME_KEY = "se.lannetra.didactic.generator.toa.interface.name";
	private static final String INTERFACE_TOA_PACKAGE_KEY = "se.lannetra.didactic.generator.toa.interface.package";
	private static final String INTERFACE_TOA_GENERATE_KEY = "se.lannetra.didactic.generator.toa.interface.generate";
	private static final String INTERFACE_TOA_MESSAGE_KEY = "se.lannetra.didactic.generator.toa.interface.message";

	private static final String INTERFACE_TOA_NAME = System.getProperty(INTERFACE_TOA_NAME_KEY,
			"TransferableObjectAssembler").trim();
	private static final String INTERFACE_TOA_PACKAGE = System.getProperty(INTERFACE_TOA_PACKAGE_KEY,
			"se.lannetra.didactic").trim();
	/**
	 * parseBoolean gives true only for "true" in any letter case. Any other value turns generation
	 * off.
	 */
	private static final boolean GENERATE_INTERFACE_TOA = Boolean
			.parseBoolean(System.getProperty(INTERFACE_TOA_GENERATE_KEY, "true"));
	private static final String INTERFACE_TOA_MESSAGE = System
			.getProperty(INTERFACE_TOA_MESSAGE_KEY, "assemble").trim();

	private static final TOAAPIConfiguration instance = new TOAAPIConfiguration();

	public static TOAAPIConfiguration getInstance() {
		return instance;
	}

	@Override
	public String getPackageName() {
		return INTERFACE_TOA_PACKAGE;
	}

	/**
	 * Is the {@link FunctionalInterface} generated?
	 *
	 * @return whether the interface is generated
	 */
	@Override
	public boolean isEnabled() {
		return GENERATE_INTERFACE_TOA;
	}

	/**
	 * Gets the getMessage name of the {@link FunctionalInterface}
	 *
	 * @return the getMessage name of the interface
	 */
	@Override
	public String getMessageName() {
		return INTERFACE_TOA_MESSAGE;
	}

	/**
	 * Gets the name of the {@link FunctionalInterface}
	 *
	 * @return name of the interface
	 */
	@Override
	public String getName() {
		return INTERFACE_TOA_NAME;
	}

	/**
	 * Writes it to file
	 *
	 * @param processingEnv
	 * @throws IOException
	 */
	@Override
	public void write(final ProcessingEnvironment processingEnv) throws IOException {
		new TOAFunctionalAPICodeWriter().write(processingEnv);
	}

	/**
	 * This is an inner class so it can read the name and message of the enclosing configuration.
	 */
	private class TOAFunctionalAPICodeWriter extends AbstractFunctionalAPICodeWriter<TOAAPIConfiguration> {

		public TOAFunctionalAPICodeWriter() {
			super(TOAAPIConfiguration.this);
			System.out.println("Writing TOA API");

			if (isEnabled()) {
				// @FunctionalInterface
				// public interface TransferableObjectAssembler<F, T>
				final ClassOrInterfaceDeclaration myInterface = compilationUnit
						.addInterface(TOAAPIConfiguration.this.getName());
				myInterface.addAnnotation(FunctionalInterface.class);

				myInterface.setJavadocComment("Transferable Object Assembler.");
				// F and T are both given this Serializable bound.
				final NodeList<ClassOrInterfaceType> typeBound = new NodeList<>();
				final Type type = APIConfiguration.convert(Serializable.class.getName());
				final ClassOrInterfaceType boundType = type.asClassOrInterfaceType();
				typeBound.add(boundType);

				// F
				final TypeParameter typeParameterFrom = new TypeParameter("F");
				typeParameterFrom.setTypeBound(typeBound);
				myInterface.addTypeParameter(typeParameterFrom);

				// T
				final TypeParameter typeParameterTO = new TypeParameter("T");
				typeParameterTO.setTypeBound(typeBound);
				myInterface.addTypeParameter(typeParameterTO);

				// T assemble(F from);
				final MethodDeclaration method = myInterface.addMethod(TOAAPIConfiguration.this.getMessageName());
				method.setJavadocComment("Assembles an object To based on a From object.");
				method.setBody(null); // abstract
				// The parameter and return types are written as the type variable names F and T,
				// so they must match the type parameters added above.
				method.addParameter("F", "from");
				method.setType("T");

				// These imports are needed because the default method's signature and body use
				// List, Collection and Collectors by simple name.
				myInterface.tryAddImportToParentCompilationUnit(List.class);
				myInterface.tryAddImportToParentCompilationUnit(Collection.class);
				myInterface.tryAddImportToParentCompilationUnit(Collectors.class);

				// default List<T> assemble(Collection<F> collection) {
				// return collection.stream().map(this::assemble)
				// .collect(Collectors.toList());
				// }
				final MethodDeclaration bulkMethod = myInterface.addMethod(TOAAPIConfiguration.this.getMessageName());
				// This overloads the abstract method on Collection<F>. Inside the body, this::name
				// resolves to the single F version.
				bulkMethod.addParameter("Collection<F>", "collection");
				// The method must be default so that the interface keeps exactly one abstract
				// method.
				bulkMethod.setDefault(true);
				bulkMethod.setType("List<T>");
				final BlockStmt body = new BlockStmt();
				// The message name is spliced into source text, so it must be a valid Java
				// identifier. A null collection throws NullPointerException, and an empty one
				// gives an empty list.
				body.addStatement("return collection.stream().map(this::" + TOAAPIConfiguration.this.getMessageName()
						+ ").collect(Collectors.toList());");
				bulkMethod.setBody(body);
			}
		}

	}
}
