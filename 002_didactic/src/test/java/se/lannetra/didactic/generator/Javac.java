package se.lannetra.didactic.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.ToolProvider;

/**
 * Compiles a user's sources as a user's javac does, the processors found through their
 * registration on the class path, and loads what came out.
 */
final class Javac {

	private static final Pattern PUBLIC_TYPE = Pattern.compile("public\\s+(?:final\\s+|abstract\\s+)*(?:class|interface)\\s+(\\w+)");

	private Javac() {
	}

	/**
	 * Compiles in this JVM, or, when settings are given, in a javac of its own that gets them as
	 * -J-D options, since the configurations read their settings once, when their classes load.
	 */
	static ClassLoader compile(List<String> settings, String... sources) throws Exception {
		Path dir = Files.createTempDirectory("javac");
		Path classes = Files.createDirectory(dir.resolve("classes"));
		List<String> args = new ArrayList<>(List.of("-classpath", System.getProperty("java.class.path"),
				"-d", classes.toString(), "-s", Files.createDirectory(dir.resolve("generated")).toString()));
		for (String source : sources) {
			Matcher name = PUBLIC_TYPE.matcher(source);
			name.find();
			Path file = dir.resolve(name.group(1) + ".java");
			Files.writeString(file, source);
			args.add(file.toString());
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int exit;
		if (settings.isEmpty()) {
			exit = ToolProvider.getSystemJavaCompiler().run(null, output, output, args.toArray(new String[0]));
		} else {
			List<String> command = new ArrayList<>();
			command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "javac");
			settings.forEach(setting -> command.add("-J-D" + setting));
			command.addAll(args);
			Process javac = new ProcessBuilder(command).redirectErrorStream(true).start();
			javac.getInputStream().transferTo(output);
			exit = javac.waitFor();
		}
		assertEquals(0, exit, output.toString(StandardCharsets.UTF_8));
		return new URLClassLoader(new URL[] { classes.toUri().toURL() }, Javac.class.getClassLoader());
	}

	/**
	 * Compiles the sources with a class user.Use that holds the given members, and calls its
	 * method run.
	 */
	static Object run(List<String> settings, String use, String... sources) throws Exception {
		String[] all = Arrays.copyOf(sources, sources.length + 1);
		all[sources.length] = "package user;\nimport se.lannetra.didactic.*;\npublic class Use {\n" + use + "\n}";
		return call(compile(settings, all), "user.Use", "run");
	}

	/**
	 * Calls a public static method without parameters.
	 */
	static Object call(ClassLoader loader, String className, String method) throws Exception {
		Method m = loader.loadClass(className).getMethod(method);
		return m.invoke(null);
	}
}
