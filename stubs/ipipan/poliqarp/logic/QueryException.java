/*
 * STAND-IN for the Poliqarp client's QueryException (IPI PAN): a query the server refused.
 */
package ipipan.poliqarp.logic;

public class QueryException extends Exception {

	private static final long serialVersionUID = 1L;

	public QueryException() {
		super("query failed");
	}

	public QueryException(String message) {
		super(message);
	}
}
