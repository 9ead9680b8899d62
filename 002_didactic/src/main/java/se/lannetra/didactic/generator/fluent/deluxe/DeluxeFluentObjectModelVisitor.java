/*
 * Generates a step-by-step fluent builder for a bean. It writes one interface file, named after
 * the builder class plus an "s". Its nested interfaces each take one required property in order
 * and end in a nested Optional interface that sets optional properties, validates and builds.
 * visitForType must run first: it creates that interface, makes the builder class implement it,
 * and splits the model's properties into the lists that visitForConstructors, visitMethods and
 * addBuildMethod read. The builder class implements every nested interface, keeps each property in
 * a private field and returns itself from every setter. Build calls the one result constructor
 * marked with FluentConstructorArgument.
 */
package se.lannetra.didactic.generator.fluent.deluxe;

import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.Modifier;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.Parameter;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.expr.AnnotationExpr;
import com.github.javaparser.ast.expr.MarkerAnnotationExpr;
import com.github.javaparser.ast.stmt.BlockStmt;
import com.github.javaparser.ast.type.Type;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.Validation;
import javax.validation.Validator;

import se.lannetra.didactic.annotation.fluent.FluentConstructorArgument;
import se.lannetra.didactic.generator.APIConfiguration;
import se.lannetra.didactic.generator.JavaBeanModel;
import se.lannetra.didactic.generator.Property;
import se.lannetra.didactic.generator.fluent.AbstractFluentObjectModelVisitor;

/**
 * A generic fluent object model visitor for generating the different
 * interfaces of a fluent API.
 */
public class DeluxeFluentObjectModelVisitor extends
        AbstractFluentObjectModelVisitor<DeluxeFluentAPIImplementationConfiguration> {

    /**
     * Top-level interface of the interface file; the step interfaces and Optional are nested in
     * it.
     */
    private ClassOrInterfaceDeclaration fluentInterface;

    private String interfaceName;

    /**
     * Filled in model order by visitForType; that order fixes the order of the step chain.
     */
    private List<Property> requiredProperties;

    private List<Property> optionalProperties;

    /**
     * Name of the last nested interface; from the builder class it is always qualified with
     * interfaceName.
     */
    private String optionalReturnType = "Optional";

    public DeluxeFluentObjectModelVisitor(
            final DeluxeFluentAPIImplementationConfiguration config,
            final TypeElement resultType) {
        super(config, resultType);
    }

    @Override
    public void visitForType(final JavaBeanModel model) {
        super.visitForType(model);
        System.out.println("Model " + model.getQualifiedName());

        //Create the interface that will be implemented by the class.
        interfaceName = getClassName().get() + "s";
        CompilationUnit interfaceUnit = newCompilationUnit(getPackageName(), interfaceName);
        // The result type is imported so the Builder bound, written below with the result's simple
        // name, resolves in the interface file.
        interfaceUnit.addImport(getResultType().toString());
        // The API interface is named only when it is written.
        if (config.getAPI().isEnabled()) {
            interfaceUnit.addImport(config.getAPI().getQualifiedName());
        }
        fluentInterface = interfaceUnit.addInterface(interfaceName);

        //Implement the interface
        myClass.addImplementedType(interfaceName);
        // Adds VALIDATOR_FACTORY only when the API interface does not supply it.
        addValidatorFactoryField();

        // The lists are rebuilt for each visited type; isOptional decides a property's list, and
        // the visiting order is kept.
        requiredProperties = new ArrayList<>();
        optionalProperties = new ArrayList<>();

        for(Property property : model) {
            if(property.isOptional()) {
                optionalProperties.add(property);
            } else {
                requiredProperties.add(property);
            }
        }
    }

    /**
     * Writes one step of the chain for a required property. The step is a nested public static
     * interface named after the property's upper name, declaring one abstract setter that returns
     * returnType. The builder gets the matching public method, which stores the argument and
     * returns this. The class implements every step, so the returned this fits the next step's
     * type.
     */
    private void writeTypeSafeMethod(Property property, String returnType) {
        String fluentMethodName = config.getMessageRenamer().rename(property);
        String interfaceInnerName = property.toUpperName();

        //Interface
        ClassOrInterfaceDeclaration interfaceDeclaration = new ClassOrInterfaceDeclaration();
        interfaceDeclaration.setInterface(true);
        interfaceDeclaration.setName(interfaceInnerName);
        interfaceDeclaration.setPublic(true);
        interfaceDeclaration.setStatic(true);

        // Every step extends the API interface by its simple name, when it is written.
        if (config.getAPI().isEnabled()) {
            interfaceDeclaration.addExtendedType(config.getAPI().getName());
        }
        fluentInterface.addMember(interfaceDeclaration);

        //Add to this
        myClass.addImplementedType(interfaceName + "." + interfaceDeclaration.getNameAsString());

        MethodDeclaration message = interfaceDeclaration.addMethod(fluentMethodName);

        String fieldType = property.getFieldType().toString();
        // A field type named OID is declared as Integer, as in visitField.
        Type type = APIConfiguration.convert(fieldType.equals("OID") ? "Integer" : fieldType);
        String paramName = property.getParameterName();
        Parameter parameter = new Parameter(type, paramName);
        message.addParameter(parameter);

        // A null body leaves the interface method abstract.
        message.setBody(null);

        message.setType(returnType);

        System.out.println("added fluent " + fluentMethodName);

        //This
        MethodDeclaration method = myClass.addMethod(fluentMethodName, Modifier.Keyword.PUBLIC);
        method.addParameter(parameter);
        method.setType(returnType);

        // For a property named age whose parameter name is a, the body reads this.age=a; return
        // this;.
        BlockStmt body = new BlockStmt();
        StringBuilder stm = new StringBuilder("this.");
        stm.append(property.getName()).append('=');
        stm.append(paramName).append(";");
        body.addStatement(stm.toString());
        body.addStatement("return this;");

        method.setBody(body);
    }

    @Override
    public void visitField(final Property property) {
        // Writes the private field that holds a property until build; a declared type OID is
        // stored as Integer, matching the setter parameter types.
        String fieldTypeName = property.getFieldType().toString();
        if (fieldTypeName.equals("OID")) {
            fieldTypeName = "Integer";
        }
        FieldDeclaration field = myClass.addField(fieldTypeName, property.getName(), Modifier.Keyword.PRIVATE);
        field.setJavadocComment("Placeholder for the for the "
                + (property.isOptional() ? "optional"
                : "required") + " property " + property.getName() + ". @see "
                + property.getModel().getQualifiedName() + "#"
                + property.getName());

    }

    @Override
    public void visitForConstructors(final JavaBeanModel model) {
        // A private constructor, so outside code must obtain builders through the static factory
        // below.
        myClass.addConstructor(Modifier.Keyword.PRIVATE);

        // The factory returns the first step. With required properties first and second, that is
        // interfaceName plus "." plus first's upper name. With none it is interfaceName.Optional,
        // so a bean without required properties starts at the optional stage.
        String returnType;
        if (requiredProperties.isEmpty()) {
            returnType = interfaceName + "." + optionalReturnType;
        } else {
            //Get a reference to the first interface in the chain
            returnType = interfaceName + "." + requiredProperties.get(0).toUpperName();
        }
        // The factory is named after the model name in lower form. It needs no cast, since the
        // builder class implements the returned interface.
        String methodName = Property.toLowerName(model.getName());
        MethodDeclaration builderMethod = myClass.addMethod(methodName);
        builderMethod.setJavadocComment("Get a new reference of the builder.");
        builderMethod.setPublic(true);
        builderMethod.setStatic(true);
        builderMethod.setType(returnType);

        BlockStmt body = new BlockStmt();
        StringBuilder initializer = new StringBuilder("return new ");
        initializer.append(getClassName().get()).append("();");
        body.addStatement(initializer.toString());
        builderMethod.setBody(body);
    }

    @Override
    public void visitMethod(final Property property) {
        //The fluent arguments getter/setter is written in "visitMethods"
        System.out.println("visitMethod -> " + property);
    }

    @Override
    public void visitMethods(final JavaBeanModel model) {
        // Links each step to the next. For required [a, b, c], a's setter returns b's upper name,
        // b's returns c's, and c's returns interfaceName.Optional. With a single required
        // property, that one returns Optional, and with none the loop is skipped.
        int size = requiredProperties.size();
        for (int i = 0; i < size; i++) {
            Property currentProperty = requiredProperties.get(i);
            if (i == size - 1) {
                writeTypeSafeMethod(currentProperty, interfaceName + "." + optionalReturnType);
            } else {
                writeTypeSafeMethod(currentProperty, requiredProperties.get(i + 1).toUpperName());
            }
        }
        //Optional Interface
        ClassOrInterfaceDeclaration interfaceDeclaration = new ClassOrInterfaceDeclaration();
        interfaceDeclaration.setInterface(true);
        interfaceDeclaration.setName(optionalReturnType);
        interfaceDeclaration.setPublic(true);
        interfaceDeclaration.setStatic(true);
        fluentInterface.addMember(interfaceDeclaration);

        //Add to this that impl the interface
        myClass.addImplementedType(interfaceName + "." + interfaceDeclaration.getNameAsString());


        // Optional extends the API's Builder parameterised with the result's simple name. Only
        // from here is build reachable through the interfaces. Without the API, build is called on
        // the builder class.
        if (config.getAPI().isEnabled()) {
            interfaceDeclaration.addExtendedType(config.getAPI().getName()
                    + ".Builder" + "<" + getResultType().getSimpleName() + ">");
        }

        //Add the last methods for the optional properties and for the validation and build
        for (Property property : optionalProperties) {
            String fluentMethodName = config.getMessageRenamer().rename(property);
            // OID is mapped to Integer, as in visitField.
            String fieldType = property.getFieldType().toString();
            if (fieldType.equals("OID")) {
                fieldType = "Integer";
            }

            //Add to Interface
            MethodDeclaration message = interfaceDeclaration.addMethod(fluentMethodName);
            Type type = APIConfiguration.convert(fieldType);
            String paramName = property.getParameterName();
            Parameter parameter = new Parameter(type, paramName);
            message.addParameter(parameter);
            message.setBody(null);
            // Interface setters return the same Optional stage, so optional properties can be set
            // in any order and more than once. The class method returns the qualified name.
            message.setType(optionalReturnType);

            //Add to this
            MethodDeclaration method = myClass.addMethod(fluentMethodName, Modifier.Keyword.PUBLIC);
            method.addParameter(parameter);
            method.setType(interfaceName + "." + interfaceDeclaration.getNameAsString());
            BlockStmt body = new BlockStmt();
            StringBuilder stm = new StringBuilder("this.");
            stm.append(property.getName()).append('=');
            stm.append(paramName).append(";");
            body.addStatement(stm.toString());
            body.addStatement("return this;");
            method.setBody(body);
        }
        // Validate is added before build. Both are generated on the class, and their interface
        // declarations come from the API Builder.
        addValidationMethod();
        addBuildMethod();
    }

    /**
     * When the API is written with validation, its interface already declares VALIDATOR_FACTORY.
     * The class therefore declares its own only when validation is on and the API is off.
     */
    private void addValidatorFactoryField() {
        if (config.isValidationEnabled() && !config.getAPI().isEnabled()) {
            myClass.tryAddImportToParentCompilationUnit(Validation.class);
            Type validatorFactoryType = APIConfiguration.convert("javax.validation.ValidatorFactory");
            FieldDeclaration validatorFactoryField = myClass.addField(validatorFactoryType, "VALIDATOR_FACTORY");
            validatorFactoryField.setJavadocComment("The validation factory");
            VariableDeclarator variableDeclarator = validatorFactoryField.getVariables().get(0);
            variableDeclarator.setInitializer("Validation.buildDefaultValidatorFactory()");
        }
    }

    private void addValidationMethod() {
        if (config.isValidationEnabled()) {
            MethodDeclaration method = myClass.addMethod(config.getAPI().getValidationMessage());
            method.setType(myClass.getNameAsString());
            method.setJavadocComment("Validates the builder");
            method.setPublic(true);

            if (config.getAPI().isEnabled()) {
                AnnotationExpr override = new MarkerAnnotationExpr("Override");
                method.addAnnotation(override);
            }


            // Imports go to the class's compilation unit so the generated statements can use
            // simple names.
            myClass.tryAddImportToParentCompilationUnit(Set.class);
            myClass.tryAddImportToParentCompilationUnit(Validator.class);
            myClass.tryAddImportToParentCompilationUnit(ConstraintViolation.class);
            myClass.tryAddImportToParentCompilationUnit(ConstraintViolationException.class);
            BlockStmt body = new BlockStmt();
            body.addStatement("Validator validator = VALIDATOR_FACTORY.getValidator();");
            body.addStatement("Set<ConstraintViolation<Object>> violations = validator.validate(this);");
            body.addStatement("if(!violations.isEmpty()){throw new ConstraintViolationException(violations);}");
            body.addStatement("return this;");
            method.setBody(body);
        }
    }

    /**
     * Generates build. It calls the result type's constructor with the builder fields named by
     * that constructor's FluentConstructorArgument annotations, then copies optional properties
     * through setters and returns the result. Any mismatch between these annotations and the
     * required properties stops generation with IllegalStateException.
     */
    private void addBuildMethod() {
        //Add the builder method (build)
        MethodDeclaration method = myClass.addMethod(config.getAPI().getMessageName());
        if (config.getAPI().isEnabled()) {
            AnnotationExpr override = new MarkerAnnotationExpr("Override");
            method.addAnnotation(override);
        }
        Type returnType = APIConfiguration.convert(getResultType().asType());
        method.setJavadocComment("Builds a " + getResultType().getSimpleName() + ". ");
        method.setPublic(true);
        method.setType(returnType);

        BlockStmt body = new BlockStmt();
        // Keeps only the result type's constructors that carry at least one
        // FluentConstructorArgument.
        List<? extends Element> annotatedConstructors = getResultType().getEnclosedElements()
                .stream()
                .filter(e -> e.getKind().equals(ElementKind.CONSTRUCTOR))
                .filter(e -> e.getAnnotationsByType(FluentConstructorArgument.class).length > 0).collect(Collectors.toList());

        // Zero or several annotated constructors are both rejected, since the constructor to call
        // would be unclear.
        if (annotatedConstructors.size() != 1) {
            throw new IllegalStateException("There should be one constructor annotated with fluent constructor arguments, check class " + getResultType().toString());
        }

        ExecutableElement constructor = (ExecutableElement) annotatedConstructors.get(0);
        FluentConstructorArgument[] arguments = constructor.getAnnotationsByType(FluentConstructorArgument.class);
        StringBuilder initializer = new StringBuilder();
        initializer.append(getResultType().getSimpleName().toString()).append(" result = new ");
        initializer.append(getResultType().getSimpleName().toString()).append('(');
        // For arguments naming name and age on a result type Person, the statement becomes Person
        // result = new Person(name, age); the builder fields are passed in the order the
        // annotations are returned.
        for (int i = 0; i < arguments.length; i++) {
            FluentConstructorArgument argument = arguments[i];

            String fieldName = argument.fieldName();

            Optional<Property> requiredPropertyOp = requiredProperties
                    .stream()
                    .filter(p -> p.getName().equals(fieldName))
                    .findFirst();

            // Each argument must name a required property, the ones the step chain makes a caller
            // set.
            if (!requiredPropertyOp.isPresent()) {
                throw new IllegalStateException("The field " + fieldName + " is not found in the required properties");
            }

            initializer.append(fieldName);

            if (i + 1 < arguments.length) {
                initializer.append(", ");
            }
        }
        initializer.append(");");
        body.addStatement(initializer.toString());

        // This count check runs after the loop, so an unknown name is reported first. With
        // required [name, age] and one argument, the message reads There are 2 required fields but
        // 1 constructor params found.
        if (requiredProperties.size() != arguments.length) {
            throw new IllegalStateException(String.format("There are %d required fields but %d constructor params found", requiredProperties.size(), arguments.length));
        }

        for (Property optionalProperty : optionalProperties) {
            // A property named "oid" is never copied into the result, nor a derived one, which has
            // no setter.
            if (optionalProperty.getName().equals("oid") || optionalProperty.isDerived()) {
                continue;
            }
            StringBuilder statement = new StringBuilder("result.");
            statement.append(optionalProperty.getSetMethodName()).append("(this.").append(optionalProperty.getName()).append(");");
            body.addStatement(statement.toString());
        }
        // Optional fields are copied even if their setters were never called, so the result then
        // receives the field defaults, such as null for object types.
        body.addStatement("return result;");
        method.setBody(body);
    }
}
