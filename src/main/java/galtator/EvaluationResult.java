/*
 * Collects the outcome of each classified context for one WSD method, counting hits and keeping
 * one tab-separated detail line per context, then derives accuracy and error count; timeStart and
 * timeStop bracket the run to time it.
 */
package galtator;

import java.util.Vector;

/**
 * Results of classifying contexts with a WSD method.
 */
public class EvaluationResult {

	public boolean interrupted = false;

	/**
	 * Both times begin at construction, so the elapsed time stays 0 until timeStop is called.
	 */
	private long start = System.currentTimeMillis(), stop = start;
	private int correct = 0, all = 0, cvFolds = 0;
	private Vector<String> details = new Vector<String>();

	public void timeStart() {
		start = System.currentTimeMillis();
	}

	public void timeStop() {
		stop = System.currentTimeMillis();
	}

	public long getElapssedTime() {
		return stop - start;
	}

	public void add(int kwicID, String text, String predicted, String gold) {
		all++;
		if (predicted.equals(gold))
			correct++;
		details.add(kwicID + "\t" + predicted + "\t" + gold + "\t" + text);
	}

	public void addCVFold() {
		cvFolds++;
	}

	public double getResult() {
		// Accuracy as a fraction, e.g. 45 correct of 50 added gives 0.9; with nothing added it is
		// 0/0, which gives NaN.
		return (double) correct / all;
	}

	public int getErrors() {
		return all - correct;
	}

	public String detailedResults() {
		StringBuffer sb = new StringBuffer();
		for (String line : details)
			sb.append(line).append('\n');
		return sb.toString();
	}

	public void interrupted() {
		interrupted = true;
	}
}
