package se.lannetra.didactic.generator;

/**
 * Is itself a CodeWriter, so the processor writes the API directly from its configuration.
 */
public interface FunctionalAPIConfiguration extends APIConfiguration, CodeWriter {
	
	/**
	 * Determines if the API is enabled or not. 
	 * If not enabled, then we will not return a class, but only
	 * the implementation of the API.
	 * 
	 * @return
	 */
	public boolean isEnabled();

	/**
	 * The message name of the interface.
	 * */
	public String getMessageName();

	public String getName();
	
	default public String getQualifiedName() {
		// Package "a.b" and name "Api" give "a.b.Api".
		return new StringBuilder(getPackageName()).append('.').append(getName()).toString();
	}

	
}
