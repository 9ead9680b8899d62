/*
 * Wraps each annotation-processing round in console logging: process hands the round to a
 * subclass's doProcess, prints how many elements it reports and whether it claims the annotations,
 * then returns that claim to the compiler.
 */
package se.lannetra.didactic.generator;

import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;

public abstract class MyAbstractProcessor extends AbstractProcessor {

	@Override
	public boolean process(final Set<? extends TypeElement> annotations, final RoundEnvironment roundEnv) {
		System.out.println("Starting the processor " + getProcessorName());
		final ProcessResult result = doProcess(annotations, roundEnv);

		// The result and its set are dereferenced here, so doProcess must never return null or a
		// result holding a null set.
		System.out.println("Ending the processor " + getProcessorName() + " processed "
				+ result.getProcessedElements().size() + " and is claimed " + result.isClaimed());

		// Returning true claims these annotation types, so the compiler asks no later processor to
		// handle them.
		return result.isClaimed();
	}

	public abstract ProcessResult doProcess(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv);

	protected String getProcessorName() {
		return getClass().getSimpleName();
	}

	public static class ProcessResult {
		private final Set<Element> processedElements;
		private final boolean claimed;

		public ProcessResult(final Set<Element> processedElements, final boolean claimed) {
			this.processedElements = processedElements;
			this.claimed = claimed;
		}

		public Set<Element> getProcessedElements() {
			return processedElements;
		}

		public boolean isClaimed() {
			return claimed;
		}
	}
}
