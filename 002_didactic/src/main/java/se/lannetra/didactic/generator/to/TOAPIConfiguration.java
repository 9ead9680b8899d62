package se.lannetra.didactic.generator.to;

import com.github.javaparser.ast.NodeList;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.type.ClassOrInterfaceType;
import com.github.javaparser.ast.type.Type;
import com.github.javaparser.ast.type.TypeParameter;

import java.io.IOException;
import java.io.Serializable;

import javax.annotation.processing.ProcessingEnvironment;

import se.lannetra.didactic.generator.APIConfiguration;
import se.lannetra.didactic.generator.AbstractFunctionalAPICodeWriter;
import se.lannetra.didactic.generator.FunctionalAPIConfiguration;

/**
 * Configurations for a the {@link FunctionalInterface} generation. If property
 *
 * <pre>
 * -Dse.lannetra.didactic.generator.to.interface.generate=false
 * </pre>
 *
 * then the processor will not generate the interface. This might be domain
 * specific, so you can disable.
 *
 * <pre>
 * -Dse.lannetra.didactic.generator.to.interface.name=CustomName
 * -Dse.lannetra.didactic.generator.to.interface.package=com.some.package
 * -Dse.lannetra.didactic.generator.to.interface.message=getPrimaryKey
 * </pre>
 * 
 * These properties are only valid if
 * {@link #GENERATE_INTERFACE_TO interface will be generated}.
 * 
 * Message name is the name of the method in the API. Fex. default is
 * <pre>
 * public interface TransferableObject<OID extends Serializable> {
 *     OID getOid();
 * }
 * </pre>
 *
 */
public final class TOAPIConfiguration implements FunctionalAPIConfiguration {

	private static final String INTERFACE_TO_NAME_KEY = "se.lannetra.didactic.generator.to.interface.name";
	private static final String INTERFACE_TO_PACKAGE_KEY = "se.lannetra.didactic.generator.to.interface.package";
	private static final String INTERFACE_TO_GENERATE_KEY = "se.lannetra.didactic.generator.to.interface.generate";
	private static final String INTERFACE_TO_MESSAGE_KEY = "se.lannetra.didactic.generator.to.interface.message";

	/**
	 * All values are read once, when the class loads, and trimmed. A system property changed after
	 * that has no effect.
	 */
	private static final String INTERFACE_TO_NAME = System.getProperty(INTERFACE_TO_NAME_KEY,
			"TransferableObject").trim();
	private static final String INTERFACE_TO_PACKAGE = System.getProperty(INTERFACE_TO_PACKAGE_KEY,
			"se.lannetra.didactic").trim();
	/**
	 * parseBoolean gives true only for "true" in any letter case. Any other value, such as "yes"
	 * or "1", turns generation off.
	 */
	private static final boolean GENERATE_INTERFACE_TO = Boolean
			.parseBoolean(System.getProperty(INTERFACE_TO_GENERATE_KEY, "true"));
	private static final String INTERFACE_TO_MESSAGE = System
			.getProperty(INTERFACE_TO_MESSAGE_KEY, "getOid").trim();

	/**
	 * This is declared after the property constants, so they are set before the singleton exists.
	 */
	private static final TOAPIConfiguration instance = new TOAPIConfiguration();

	private TOAPIConfiguration() {
		// singleton
	}

	public static TOAPIConfiguration getInstance() {
		return instance;
	}

	/**
	 *
	 * @return Is interface generated for the DTO?
	 */
	@Override
	public boolean isEnabled() {
		return GENERATE_INTERFACE_TO;
	}

	/**
	 * Gets the getMessage name of the {@link FunctionalInterface}
	 *
	 * @return the getMessage name of the interface
	 */
	@Override
	public String getMessageName() {
		return INTERFACE_TO_MESSAGE;
	}

	/**
	 * Gets the name of the {@link FunctionalInterface}
	 *
	 * @return name of the interface
	 */
	@Override
	public String getName() {
		return INTERFACE_TO_NAME;
	}

	/**
	 * Gets the package name of the {@link FunctionalInterface}
	 *
	 * @return package name of the interface
	 */
	@Override
	public String getPackageName() {
		return INTERFACE_TO_PACKAGE;
	}

	/**
	 * Writes it to file
	 *
	 * @param processingEnv
	 */
	@Override
	public void write(final ProcessingEnvironment processingEnv) throws IOException {
		new TOFunctionalAPICodeWriter().write(processingEnv);
	}

	/**
	 * This is an inner class so it can reach the enclosing configuration through
	 * TOAPIConfiguration.this.
	 */
	private class TOFunctionalAPICodeWriter extends AbstractFunctionalAPICodeWriter<TOAPIConfiguration> {

		public TOFunctionalAPICodeWriter() {
			super(TOAPIConfiguration.this);

			// When generation is disabled, no interface is added to the compilation unit.
			if (isEnabled()) {
				// @FunctionalInterface
				// interface TransferableObject<OID> {
				// OID getOid();
				// }
				final ClassOrInterfaceDeclaration myInterface = compilationUnit
						.addInterface(TOAPIConfiguration.this.getName());
				// FunctionalInterface requires exactly one abstract method, and the method added
				// below is that method.
				myInterface.addAnnotation(FunctionalInterface.class);

				myInterface.setJavadocComment("Uniqueness for the Transferable Objects, aka DTO.");
				final MethodDeclaration method = myInterface.addMethod(TOAPIConfiguration.this.getMessageName());
				method.setJavadocComment("Get the unique object identifier.");
				// A null body leaves the method without a body, so it is abstract in the
				// interface.
				method.setBody(null); // abstract

				// interface XXX<OID extends Serializable>
				final TypeParameter typeParameter = new TypeParameter("OID");
				final NodeList<ClassOrInterfaceType> typeBound = new NodeList<>();
				// The bound is built from the fully qualified name java.io.Serializable.
				// asClassOrInterfaceType throws if convert returns any other kind of type.
				final Type type = APIConfiguration.convert(Serializable.class.getName());
				final ClassOrInterfaceType boundType = type.asClassOrInterfaceType();
				typeBound.add(boundType);
				typeParameter.setTypeBound(typeBound);
				// The return type set next refers to this parameter by name. With the default
				// message name this gives OID getOid().
				myInterface.addTypeParameter(typeParameter);

				// OID getOid();
				method.setType(typeParameter.getNameAsString());
			}
		}

	}
}
