package se.lannetra.didactic.generator;

/**
 * Supplies the package, class renamer and modifiers for generated implementation classes, plus the
 * API written after them.
 */
public interface FunctionalAPIImplementationConfiguration extends APIConfiguration {

	/**
	 * The renamer for the implementation class.
	 * 
	 * @return
	 */
	Renamer getClassRenamer();

	/**
	 * The API configuration.
	 * 
	 * @return
	 */
	FunctionalAPIConfiguration getAPI();

	/**
	 * Determines if the implementation class is public or not.
	 * @return
	 */
	public boolean isPublic();
	
	/**
	 * Determines if the implementation class is final or not.
	 * @return
	 */
	public boolean isFinal();
}
