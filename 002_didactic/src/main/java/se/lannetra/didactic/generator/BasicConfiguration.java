/*
 * Declares an empty configuration type with no fields or methods.
 */
package se.lannetra.didactic.generator;

public class BasicConfiguration {

}
