/*
 * For each bean model, builds two classes: the configured class held in myClass, and a TO class
 * named and placed by TOImplementationConfiguration. Both classes get private final fields, one
 * constructor, getters with has-methods, and a toString. The DTO class takes every readable,
 * non-iterable property, and the TO class takes the same properties except "oid". visitForType
 * creates the TO class and sets classTO, and the later visit methods write into both classes, so
 * it has to run before them. It also retypes properties typed OID and makes the configured class
 * implement the generated interface.
 */
package se.lannetra.didactic.generator.dto;

import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.Modifier;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.ConstructorDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.Parameter;
import com.github.javaparser.ast.expr.AnnotationExpr;
import com.github.javaparser.ast.expr.MarkerAnnotationExpr;
import com.github.javaparser.ast.stmt.BlockStmt;
import com.github.javaparser.ast.type.PrimitiveType;
import com.github.javaparser.ast.type.Type;

import java.util.List;
import java.util.function.Predicate;

import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.TypeParameterElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;

import se.lannetra.didactic.generator.APIConfiguration;
import se.lannetra.didactic.generator.AbstractJavaBeanModelVisitor;
import se.lannetra.didactic.generator.JavaBeanModel;
import se.lannetra.didactic.generator.NamedTypeMirror;
import se.lannetra.didactic.generator.Property;
import se.lannetra.didactic.generator.to.TOImplementationConfiguration;

/**
 * Generates two classes for each bean. The configured class gets every readable, non-iterable
 * property. The TO class, "<Name>TO" by default, gets the same properties except "oid".
 */
public class TransferableObjectModelVisitor extends
    AbstractJavaBeanModelVisitor<DTOImplementationConfiguration> {

  private ClassOrInterfaceDeclaration transferableClass;
  private String classTO;
  private Predicate<Property> nonIterable = p -> !p.isIterable();
  private Predicate<Property> readable = p -> p.isReadable();
  private Predicate<Property> filterDTO = nonIterable.and(readable);
  /**
   * A readable, non-iterable "oid" property passes filterDTO but fails this filter, so it appears
   * only in the configured class.
   */
  private Predicate<Property> filterTO = filterDTO.and(p->!p.getName().equals("oid"));

  public TransferableObjectModelVisitor(final DTOImplementationConfiguration config,
                                        final TypeElement resultType) {
    super(config, resultType);
  }

  @Override
  public void visitForType(final JavaBeanModel model) {
    super.visitForType(model);

    this.myClass.setFinal(true);
    isSerializable();
    // The TO class is named and placed by its own configuration. For example, model "Customer"
    // gives a class named "CustomerTO" by default.
    final TOImplementationConfiguration toConfig = TOImplementationConfiguration.getInstance();
    this.classTO = toConfig.getClassRenamer().rename(model);
    CompilationUnit transferableClassUnit = newCompilationUnit(toConfig.getPackageName(), this.classTO);
    this.transferableClass = transferableClassUnit.addClass(this.classTO);


    // The OID type parameter is looked up and retyped whether or not the interface is written.
    String genericParamName = "OID";
    // An index of -1 means the superclass declares no OID type parameter. "String" is the fallback
    // interface type argument when nothing below changes it.
    int index = -1;
    String detectedType = "String";
    TypeMirror superClass = this.getResultType().getSuperclass();
    // A class whose superclass is Object, or an interface, has kind NONE. The instanceof checks
    // guard both casts.
    if (superClass.getKind() != TypeKind.NONE && superClass instanceof DeclaredType) {
      DeclaredType declared = (DeclaredType) superClass;
      Element superElement = declared.asElement();
      if (superElement instanceof TypeElement) {
        TypeElement parentType = (TypeElement) superElement;
        List<? extends TypeParameterElement> typeParameters = parentType.getTypeParameters();
        int c = 0;
        for (TypeParameterElement typeParameterElement : typeParameters) {
          System.out.println("typeParameterElement------------------> " + typeParameterElement);
          // The parameter is matched by its printed name. For a superclass declared as Base<OID,
          // V>, this stops with index 0.
          if (typeParameterElement.toString().equals(genericParamName)) {
            index = c;
            System.out.println(" found simplename " + typeParameterElement.getSimpleName()
                + " for index " + index + " type " + typeParameterElement.asType());
            break;
          }
          c++;
        }
      }
    }
    // When the superclass has OID, detectedType becomes Integer, and every property whose type
    // prints as OID gets an Integer type mirror. The later field, constructor and getter steps
    // then see Integer.
    if (index >= 0) {
      List<? extends TypeParameterElement> typeParameters = getResultType().getTypeParameters();
      System.out.println(" type params found " + typeParameters.size());
      detectedType = "Integer";
      for (Property property : model) {
        if (property.getFieldType().toString().equals(genericParamName)) {
          property.setFieldType(new NamedTypeMirror(detectedType));
        }
      }
    }
    if (this.config.getAPI().isEnabled()) {
      // The interface is imported by its qualified name, so the implements clause can use the
      // simple name.
      this.compilationUnit.addImport(this.config.getAPI().getQualifiedName());
      // Without the OID type parameter, the interface takes the type of the property its message
      // reads, such as the Long of "oid".
      if (index < 0) {
        detectedType = model.stream()
            .filter(p -> p.getGetMethodName().equals(this.config.getAPI().getMessageName()))
            .map(p -> p.getFieldType().toString()).findFirst().orElse(detectedType);
      }
      // For example, "DataTransferableObject<Integer>" when the superclass declares OID.
      String implementedType =
          this.config.getAPI().getName() + "<"+detectedType+">";
      this.myClass.addImplementedType(implementedType);
    }
  }

  @Override
  public void visitField(final Property property) {
    // addPropertyField filters again, so iterable or unreadable properties get no field in either
    // class.
    addPropertyField(property, this.myClass);
    if (!property.getName().equals("oid")) {
      addPropertyField(property, this.transferableClass);
    }
  }

  /**
   * Fields are private and final, so they can only be set through the generated constructor. No
   * setters are generated.
   */
  private static void addPropertyField(final Property property, ClassOrInterfaceDeclaration code) {
    if (!property.isIterable() && property.isReadable()) {
      Type type = APIConfiguration.convert(property.getFieldType());
      FieldDeclaration field = code.addPrivateField(type, property.getName());
      field.setFinal(true);
    }
  }

  @Override
  public void visitForConstructors(final JavaBeanModel model) {
    generateConstructorUsingFields(this.myClass, model, filterDTO);
    generateConstructorUsingFields(this.transferableClass, model, filterTO);
  }

  /**
   * There is one parameter per filtered property, in model order. For properties oid and name, the
   * TO class gets CustomerTO(String name) { this.name = name; }, while the configured class takes
   * both.
   */
  private static void generateConstructorUsingFields(final ClassOrInterfaceDeclaration clazz,
                                                     final JavaBeanModel model,
                                                     final Predicate<Property> filter) {
    ConstructorDeclaration constructor = clazz.addConstructor(Modifier.Keyword.PUBLIC);
    BlockStmt body = new BlockStmt();
    model.stream().filter(filter).forEach(p -> {
      String simple = p.getFieldType().toString();
      // A type still printing OID, which happens when visitForType did not retype it, is mapped to
      // Integer. This keeps the parameters matching the fields.
      if (simple.equals("OID")) {
        simple = "Integer";
      }
      Type type = APIConfiguration.convert(simple);
      String paramName = p.getParameterName();
      Parameter parameter = new Parameter(type, paramName);
      constructor.addParameter(parameter);
      StringBuilder stm = new StringBuilder("this.");
      stm.append(p.getName());
      stm.append(" = ");
      stm.append(paramName);
      stm.append(";");
      body.addStatement(stm.toString());
    });
    constructor.setBody(body);
  }

  @Override
  public void visitMethod(final Property property) {
    generateGetAndHasMethod(this.myClass, property,  this.filterDTO, this.config);
    generateGetAndHasMethod(this.transferableClass, property,  this.filterTO, this.config);
  }

  private static void generateGetAndHasMethod( final ClassOrInterfaceDeclaration clazz, final Property property,
                                              final Predicate<Property> filter,
                                               final DTOImplementationConfiguration config) {

    // A property rejected by the filter gets neither a getter nor a has-method in this class.
    if (filter.test(property)) {
      String getMethod = property.getGetMethodName();
      MethodDeclaration method = clazz.addMethod(getMethod);
      method.setPublic(true);
      // @Override is added only when the interface is written and the getter name equals its
      // message name, for example getOid, because only that getter implements it.
      if (config.getAPI().isEnabled() && config.getAPI().getMessageName().equals(getMethod)) {
        AnnotationExpr override = new MarkerAnnotationExpr("Override");
        method.addAnnotation(override);
      }

      // The getter returns the field type's printed form, so it matches the field after any OID
      // retyping.
      method.setType(property.getFieldType().toString());
      BlockStmt body = new BlockStmt();
      StringBuilder stm = new StringBuilder("return this.");
      stm.append(property.getName()).append(';');
      body.addStatement(stm.toString());
      method.setBody(body);

      TypeMirror ft = property.getFieldType();
      TypeKind kind = ft.getKind();
      // Only class and interface types (DECLARED) get a has-method, because primitives cannot be
      // null. A String name gives hasName() returning this.name != null.
      if (kind.equals(TypeKind.DECLARED)) {
        String hasMethodName = property.getHasMethodName();
        MethodDeclaration hasMethod = clazz.addMethod(hasMethodName);
        hasMethod.setPublic(true);
        hasMethod.setType(PrimitiveType.booleanType());
        BlockStmt bodyHas = new BlockStmt();
        stm = new StringBuilder("return this.");
        stm.append(property.getName()).append(" != null;");
        bodyHas.addStatement(stm.toString());
        hasMethod.setBody(bodyHas);
      }

    }

  }

  @Override
  public void visitMethods(final JavaBeanModel model) {

    // toString method using the properties
    generateToStringUsingFields(this.myClass, model, this.filterDTO);
    generateToStringUsingFields(this.transferableClass, model, this.filterTO);
  }

  /**
   * The output is the class name followed by " key=value" pairs. For example, the TO class prints
   * "CustomerTO [ name=Bob]", while the configured class also includes " oid=…".
   */
  private static void generateToStringUsingFields(final ClassOrInterfaceDeclaration clazz,
                                           final JavaBeanModel model,
                                           final Predicate<Property> filter) {
    MethodDeclaration toStringMethod =clazz.addMethod("toString");
    toStringMethod.setPublic(true);
    AnnotationExpr override = new MarkerAnnotationExpr("Override");
    toStringMethod.addAnnotation(override);
    toStringMethod.setType(String.class);

    BlockStmt body = new BlockStmt();
    body.addStatement("StringBuilder builder = new StringBuilder();");
    StringBuilder part = new StringBuilder();
    part.append("builder.append(\"");
    // The name comes from the declaration being filled, so each of the two classes prints its own
    // name.
    part.append(clazz.getNameAsString());
    part.append(" [\");");

    body.addStatement(part.toString());
    model.stream().filter(filter).forEach(property -> {
      String line = String.format("builder.append(\" %s=\");", property.getName());
      StringBuilder ps = new StringBuilder("builder.append(");
      ps.append("this.").append(property.getName()).append(");");
      body.addStatement(line);
      System.out.println(line);
      System.out.println(ps);
      body.addStatement(ps.toString());

    });

    // The closing bracket is added after all pairs, so a class with no filtered properties prints
    // "Name []" with the class's own name.
    body.addStatement("builder.append(\"]\");");
    body.addStatement("return builder.toString();");

    toStringMethod.setBody(body);

    System.out.println(toStringMethod);
  }

}
