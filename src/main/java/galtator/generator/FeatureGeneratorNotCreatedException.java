/*
 * Checked exception, with a fixed message, for a feature generator that could not be created.
 */
package galtator.generator;

public class FeatureGeneratorNotCreatedException extends Exception {

	private static final long serialVersionUID = 850133003733411681L;

	public FeatureGeneratorNotCreatedException() {
		super("Feature Generator could not be created");
	}
}
