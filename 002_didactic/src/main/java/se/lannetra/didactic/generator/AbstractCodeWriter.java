/*
 * Collects generated Java source as JavaParser compilation units and writes them through the
 * annotation processor's Filer. The main unit is created in the package the config gives.
 * Subclasses build that unit and can add more units through newCompilationUnit, each keyed by its
 * qualified name. write emits the main unit only when the subclass reports itself enabled and has
 * a qualified name. It then emits every extra unit whatever that state.
 */
package se.lannetra.didactic.generator;

import com.github.javaparser.ast.CompilationUnit;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import javax.annotation.processing.ProcessingEnvironment;
import javax.tools.JavaFileObject;

public abstract class AbstractCodeWriter<C extends APIConfiguration> implements CodeWriter {

	/**
	 * The TreeMap keeps extra units sorted by qualified name, so they are written in that order; a
	 * second unit with the same name replaces the first.
	 */
	private final Map<String, CompilationUnit> units = new TreeMap<>();

	protected final CompilationUnit compilationUnit;

	protected final C config;

	public AbstractCodeWriter(final C config) {
		if (config == null) {
			throw new IllegalArgumentException("You need to specify the config of the class using the package unit");
		}
		this.config = config;
		this.compilationUnit = new CompilationUnit(config.getPackageName());
	}

	/**
	 * Creates a compilation unit for a class.
	 * 
	 * @param packageName
	 * @param name
	 * @return
	 */
	protected CompilationUnit newCompilationUnit(final String packageName, final String name) {
		CompilationUnit aUnit = new CompilationUnit(packageName);
		// With packageName "a.b" and name "C", the key is "a.b.C", which write later uses as the
		// source file name.
		String fqn = packageName + "." + name;
		units.put(fqn, aUnit);
		return aUnit;
	}

	public String getPackageName() {
		return config.getPackageName();
	}

	/**
	 * The qualified name of the generated class. Will be used by
	 * {@link #write(ProcessingEnvironment)}.
	 * 
	 * @return an optional
	 */
	abstract Optional<String> getQualifiedName();

	public abstract boolean isEnabled();

	/**
	 * Writes the class out using the processing environment.
	 * 
	 * @param processingEnv
	 * @throws IOException
	 */
	public final void write(final ProcessingEnvironment processingEnv) throws IOException {
		// validate
		if (processingEnv == null) {
			throw new IllegalArgumentException(
					"You need to specify the processingEnv of the class using the package unit");
		}

		if (isEnabled() && getQualifiedName().isPresent()) {
			// The Filer refuses to create the same source file twice in one processing run, so
			// each writer's output must be written only once.
			JavaFileObject builderFile = processingEnv.getFiler().createSourceFile(getQualifiedName().get());
			try (PrintWriter out = new PrintWriter(builderFile.openWriter())) {
				out.print(compilationUnit);
			}
		}
		// check extra entries
		Set<Map.Entry<String, CompilationUnit>> extraEntries = units.entrySet();
		for (Map.Entry<String, CompilationUnit> entry : extraEntries) {
			String qn = entry.getKey();
			CompilationUnit unit = entry.getValue();
			write(processingEnv, unit, qn);
		}
	}

	private void write(final ProcessingEnvironment processingEnv, CompilationUnit unit, String qn) throws IOException {
		JavaFileObject builderFile = processingEnv.getFiler().createSourceFile(qn);
		try (PrintWriter out = new PrintWriter(builderFile.openWriter())) {
			out.print(unit);
		}
	}
}
