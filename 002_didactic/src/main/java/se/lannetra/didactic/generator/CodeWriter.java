package se.lannetra.didactic.generator;

import java.io.IOException;

import javax.annotation.processing.ProcessingEnvironment;

/**
 * Anything that emits generated source through the annotation processing environment.
 */
public interface CodeWriter {

	/**
	 * Writes the code.
	 * 
	 * @param processingEnv
	 * @throws IOException
	 */
	void write(final ProcessingEnvironment processingEnv) throws IOException;

}
