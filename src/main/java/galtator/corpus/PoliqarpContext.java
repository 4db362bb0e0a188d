/*
 * Fetches one match context from a Poliqarp connection by offset and renders it as a context
 * element. The constructor reads four messages in fixed order: left context, left match, right
 * match, right context. setPseudoMatch must be called before toXML, which puts that text inside
 * the sense element and uses the two trimmed match parts, joined, as its label.
 */
package galtator.corpus;

import ipipan.poliqarp.connection.PoliqarpConnection;
import ipipan.poliqarp.logic.QueryException;

import java.io.IOException;

public class PoliqarpContext {
	private String leftContext;
	private String leftMatch;
	private String rightMatch;
	private String rightContext;
	private String pseudoMatch;
	
	PoliqarpContext(PoliqarpConnection connection,int offset) throws IOException, QueryException{
		connection.send("GET-CONTEXT "+offset);
		// Only the reply status is checked; the four later messages are then consumed strictly in
		// sequence.
		if (!connection.getMessage().isOK()) {
			throw new QueryException();
		}
		leftContext = connection.getMessage().toString();
		leftMatch = connection.getMessage().toString();
		rightMatch = connection.getMessage().toString();
		rightContext = connection.getMessage().toString();
	}
	
	private String htmlize(String s){
		// & is replaced first so the entities made for < and > are not escaped a second time.
		return s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;");
	}
	
	public String toXML(){
		StringBuilder result=new StringBuilder();
		result.append("<context>");
		result.append(htmlize(leftContext));
		result.append(" <sense label=\"");
		result.append(htmlize(leftMatch).trim());
		result.append(htmlize(rightMatch).trim());
		result.append("\">");
		result.append(htmlize(pseudoMatch));
		result.append("</sense>");
		result.append(htmlize(rightContext));
		result.append(" </context>");
		return result.toString();
	}

	/**
	 * @param pseudoMatch the pseudoMatch to set
	 */
	public void setPseudoMatch(String pseudoMatch) {
		this.pseudoMatch = pseudoMatch;
	}

	/**
	 * @return the pseudoMatch
	 */
	public String getPseudoMatch() {
		return pseudoMatch;
	}
}
