package galtator.corpus;

/**
 * Part-of-speech tag of a token.
 */
public class POSInfo extends ContextInfo {

	private static final long serialVersionUID = -6514872140519383310L;

	public POSInfo(String info) {
		super(info);
	}
}
