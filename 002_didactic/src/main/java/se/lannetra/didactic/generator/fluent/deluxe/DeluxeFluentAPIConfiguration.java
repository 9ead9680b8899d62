/*
 * Holds the settings of the shared fluent API interface and writes that interface when it is
 * enabled. The settings are read once from system properties, with defaults, when the class loads.
 * Its write method builds an inner code writer whose constructor fills the inherited compilation
 * unit. It adds an interface named by getName, holding a public static nested Builder<R extends
 * Serializable> with a build-style method returning R. When validation is on, it also adds a
 * VALIDATOR_FACTORY field and a validate method returning Builder<R>. The implementation
 * configuration and the visitor reach this same instance through getInstance to decide whether
 * generated step interfaces extend this API.
 */
package se.lannetra.didactic.generator.fluent.deluxe;

import com.github.javaparser.ast.NodeList;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.type.ClassOrInterfaceType;
import com.github.javaparser.ast.type.Type;
import com.github.javaparser.ast.type.TypeParameter;

import java.io.IOException;
import java.io.Serializable;

import javax.annotation.processing.ProcessingEnvironment;
import javax.validation.Validation;

import se.lannetra.didactic.generator.APIConfiguration;
import se.lannetra.didactic.generator.AbstractFunctionalAPICodeWriter;
import se.lannetra.didactic.generator.FunctionalAPIConfiguration;

public class DeluxeFluentAPIConfiguration implements FunctionalAPIConfiguration {

    //Interface constants
    private static final String INTERFACE_FLUENT_NAME_KEY = "se.lannetra.didactic.generator.builder.deluxe.interface.name";

    private static final String INTERFACE_FLUENT_PACKAGE_KEY = "se.lannetra.didactic.generator.builder.deluxe.interface.package";

    private static final String INTERFACE_FLUENT_GENERATE_KEY = "se.lannetra.didactic.generator.builder.deluxe.interface.generate";

    private static final String INTERFACE_FLUENT_MESSAGE_KEY = "se.lannetra.didactic.generator.builder.deluxe.interface.message";

    private static final String INTERFACE_FLUENT_VALIDATION_KEY = "se.lannetra.didactic.generator.builder.deluxe.interface.validation.enable";

    private static final String INTERFACE_FLUENT_VALIDATION_MESSAGE_KEY = "se.lannetra.didactic.generator.builder.deluxe.interface.validation.message";

    /**
     * Each setting is read once at class load with a default. String values are trimmed, so spaces
     * around a property value are dropped.
     */
    private static final String INTERFACE_FLUENT_NAME = System.getProperty(INTERFACE_FLUENT_NAME_KEY, "BeanBuilderDeluxe").trim();

    private static final String INTERFACE_FLUENT_PACKAGE = System.getProperty(INTERFACE_FLUENT_PACKAGE_KEY, "se.lannetra.didactic").trim();

    /**
     * Boolean.parseBoolean yields true only for "true" in any letter case, so any other value,
     * such as "yes", switches this off.
     */
    private static final boolean GENERATE_INTERFACE_FLUENT = Boolean.parseBoolean(System.getProperty(INTERFACE_FLUENT_GENERATE_KEY, "true"));

    private static final boolean ENABLE_VALIDATION = Boolean.parseBoolean(System.getProperty(INTERFACE_FLUENT_VALIDATION_KEY, "true"));

    private static final String INTERFACE_FLUENT_MESSAGE = System.getProperty(INTERFACE_FLUENT_MESSAGE_KEY, "build").trim();

    private static final String INTERFACE_VALIDATION_MESSAGE = System.getProperty(INTERFACE_FLUENT_VALIDATION_MESSAGE_KEY, "validate").trim();

    /**
     * Shared instance handed out by getInstance; the visitor and the implementation configuration
     * reach the API settings through it.
     */
    private static final DeluxeFluentAPIConfiguration instance = new DeluxeFluentAPIConfiguration();

    public static DeluxeFluentAPIConfiguration getInstance() {
        return instance;
    }

    @Override
    public String getName() {
        return INTERFACE_FLUENT_NAME;
    }

    @Override
    public String getPackageName() {
        return INTERFACE_FLUENT_PACKAGE;
    }

    @Override
    public boolean isEnabled() {
        return GENERATE_INTERFACE_FLUENT;
    }

    public boolean isValidationEnabled() {
        return ENABLE_VALIDATION;
    }

    public String getValidationMessage() {
        return INTERFACE_VALIDATION_MESSAGE;
    }

    @Override
    public String getMessageName() {
        return INTERFACE_FLUENT_MESSAGE;
    }

    /**
     * All generation happens in the writer's constructor; the inherited write then receives the
     * processing environment.
     */
    @Override
    public void write(ProcessingEnvironment processingEnv) throws IOException {
        new FluentFunctionalAPICodeWriter().write(processingEnv);
    }

    /**
     * An inner class, so it can read the outer settings and pass the outer instance to the base
     * writer through DeluxeFluentAPIConfiguration.this.
     */
    private class FluentFunctionalAPICodeWriter extends AbstractFunctionalAPICodeWriter<DeluxeFluentAPIConfiguration> {

        public FluentFunctionalAPICodeWriter() {
            super(DeluxeFluentAPIConfiguration.this);

            // When this is disabled the compilation unit gets no interface, and the visitor then
            // neither extends it nor adds @Override.
            if (isEnabled()) {
                ClassOrInterfaceDeclaration myInterface = compilationUnit.addInterface(DeluxeFluentAPIConfiguration.this.getName());
                TypeParameter typeParameter = new TypeParameter("R");
                NodeList<ClassOrInterfaceType> typeBound = new NodeList<>();

                // The bound list for R holds only java.io.Serializable, giving Builder<R extends
                // Serializable> once it is attached below.
                Type type = APIConfiguration.convert(Serializable.class.getName());
                ClassOrInterfaceType node = type.asClassOrInterfaceType();
                typeBound.add(node);

                ClassOrInterfaceDeclaration interfaceDeclaration = new ClassOrInterfaceDeclaration();
                interfaceDeclaration.setInterface(true);
                interfaceDeclaration.setName("Builder");
                interfaceDeclaration.setPublic(true);
                interfaceDeclaration.setStatic(true);
                interfaceDeclaration.addTypeParameter(typeParameter);

                if (DeluxeFluentAPIConfiguration.this.isValidationEnabled()) {
                    myInterface.tryAddImportToParentCompilationUnit(Validation.class);

                    Type validatorFactoryType = APIConfiguration.convert("javax.validation.ValidatorFactory");
                    // Fields declared in an interface are implicitly public, static and final, so
                    // the one factory built by Validation.buildDefaultValidatorFactory() is shared
                    // by every implementing builder.
                    FieldDeclaration fd = myInterface.addField(validatorFactoryType, "VALIDATOR_FACTORY");
                    fd.setJavadocComment("The validation factory");
                    VariableDeclarator variableDeclarator = fd.getVariables().get(0);
                    variableDeclarator.setInitializer("Validation.buildDefaultValidatorFactory()");

                    // The abstract method is named by the validation message setting. Returning
                    // Builder<R> lets a call chain go on to build, and the null body keeps it
                    // abstract.
                    MethodDeclaration method = interfaceDeclaration.addMethod(DeluxeFluentAPIConfiguration.this.getValidationMessage());
                    method.setType("Builder<R>");
                    method.setJavadocComment("Validates the builder");
                    method.setBody(null);
                }

                myInterface.addMember(interfaceDeclaration);

                // Build is added after the optional validate method, so the generated Builder
                // lists validate first.
                MethodDeclaration method = interfaceDeclaration.addMethod(DeluxeFluentAPIConfiguration.this.getMessageName());
                method.setJavadocComment("Builds the object.");

                // The bound is set on the same TypeParameter node already attached to Builder, so
                // it still appears in the output. The method's return type is the bare R.
                typeParameter.setTypeBound(typeBound);
                method.setType(typeParameter.getNameAsString());
                method.setBody(null);
            }
        }
    }
}
