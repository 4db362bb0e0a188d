/*
 * Builds Weka classifiers and filters from one-line specifications whose first token names the
 * class and whose remaining tokens are its options.
 */
package galtator;

import java.util.Arrays;

import weka.classifiers.Classifier;
import weka.filters.Filter;

/**
 * Weka objects from their command lines (class name followed by its options).
 */
public class WEKALoader {

	public static Classifier classifier(String commandLine) {
		return (Classifier) load(Classifier.class, commandLine);
	}

	public static Filter filter(String commandLine) {
		return (Filter) load(Filter.class, commandLine);
	}

	private static Object load(Class<?> type, String commandLine) {
		try {
			// E.g. "weka.classifiers.trees.J48 -C 0.25" splits into the class name and the options
			// {"-C", "0.25"}; any failure, including a blank line, becomes an
			// IllegalArgumentException that names the line.
			String[] options = weka.core.Utils.splitOptions(commandLine.trim());
			return weka.core.Utils.forName(type, options[0], Arrays.copyOfRange(options, 1, options.length));
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot create " + commandLine + ": " + e.getMessage(), e);
		}
	}
}
