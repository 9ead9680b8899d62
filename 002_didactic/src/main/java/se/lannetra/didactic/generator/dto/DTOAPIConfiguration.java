/*
 * Supplies the settings for a generated functional interface and writes it. The settings are read
 * once from system properties when the class loads. By default the interface is
 * DataTransferableObject in package se.lannetra.didactic, generation is on, and its single method
 * is getOid. getInstance hands out the one instance. Each write call builds an inner code writer
 * whose constructor, when generation is on, adds the interface to the writer's compilation unit,
 * and then that writer's write is called with the processing environment.
 */
package se.lannetra.didactic.generator.dto;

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

public final class DTOAPIConfiguration implements FunctionalAPIConfiguration {
  private static final String INTERFACE_TO_NAME_KEY =
      "se.lannetra.didactic.generator.dto.interface.name";
  private static final String INTERFACE_TO_PACKAGE_KEY =
      "se.lannetra.didactic.generator.dto.interface.package";
  private static final String INTERFACE_TO_GENERATE_KEY =
      "se.lannetra.didactic.generator.dto.interface.generate";
  private static final String INTERFACE_TO_MESSAGE_KEY =
      "se.lannetra.didactic.generator.dto.interface.message";

  /**
   * Surrounding whitespace is trimmed from the value, so a property set to " Entity " gives the
   * name "Entity". The default applies only when the property is absent.
   */
  private static final String INTERFACE_TO_NAME =
      System.getProperty(INTERFACE_TO_NAME_KEY, "DataTransferableObject").trim();
  private static final String INTERFACE_TO_PACKAGE =
      System.getProperty(INTERFACE_TO_PACKAGE_KEY, "se.lannetra.didactic").trim();
  /**
   * Boolean.parseBoolean is true only for "true" in any letter case, so any other value, such as
   * "yes", turns generation off.
   */
  private static final boolean GENERATE_INTERFACE_DTO =
      Boolean.parseBoolean(System.getProperty(INTERFACE_TO_GENERATE_KEY, "true"));
  private static final String INTERFACE_TO_MESSAGE =
      System.getProperty(INTERFACE_TO_MESSAGE_KEY, "getOid").trim();

  /**
   * With the private constructor, this eager field is the only instance in each class loader.
   */
  private static final DTOAPIConfiguration instance = new DTOAPIConfiguration();

  private DTOAPIConfiguration() {
  }

  public static DTOAPIConfiguration getInstance() {
    return instance;
  }


  @Override
  public boolean isEnabled() {
    return GENERATE_INTERFACE_DTO;
  }


  @Override
  public String getMessageName() {
    return INTERFACE_TO_MESSAGE;
  }


  @Override
  public String getName() {
    return INTERFACE_TO_NAME;
  }

  @Override
  public String getPackageName() {
    return INTERFACE_TO_PACKAGE;
  }

  @Override
  public void write(final ProcessingEnvironment processingEnv) throws IOException {
    // The interface is added in the new writer's constructor, so it is already in place before
    // write is called.
    new DTOFunctionalAPICodeWriter().write(processingEnv);
  }

  /**
   * The inner class is non-static so it can read names from the enclosing configuration through
   * DTOAPIConfiguration.this.
   */
  private class DTOFunctionalAPICodeWriter extends AbstractFunctionalAPICodeWriter<DTOAPIConfiguration> {
    public DTOFunctionalAPICodeWriter() {
      super(DTOAPIConfiguration.this);

      // When generation is off, nothing is added to the compilation unit before write runs.
      if (isEnabled()) {
        ClassOrInterfaceDeclaration myInterface = compilationUnit.addInterface(DTOAPIConfiguration.this.getName());
        myInterface.addAnnotation(FunctionalInterface.class);
        myInterface.setJavadocComment("Uniqueness for the Transferable Objects, aka DTO.");

        MethodDeclaration method = myInterface.addMethod(DTOAPIConfiguration.this.getMessageName());
        method.setJavadocComment("Get the unique object identifier.");
        // A null body leaves the method declared without a body, as an abstract interface method.
        method.setBody(null);

        TypeParameter typeParameter = new TypeParameter("OID");

        NodeList<ClassOrInterfaceType> typeBound = new NodeList<ClassOrInterfaceType>();
        // The fully qualified name java.io.Serializable is parsed into a type node.
        // asClassOrInterfaceType needs a class or interface type, which this name gives.
        Type type = APIConfiguration.convert(Serializable.class.getName());
        ClassOrInterfaceType serializableType = type.asClassOrInterfaceType();
        typeBound.add(serializableType);
        typeParameter.setTypeBound(typeBound);
        myInterface.addTypeParameter(typeParameter);
        // The method returns the type parameter. The default result is roughly:
        // @FunctionalInterface interface DataTransferableObject<OID extends java.io.Serializable>
        // { OID getOid(); }.
        method.setType(typeParameter.getNameAsString());
      }
    }
  }

}
