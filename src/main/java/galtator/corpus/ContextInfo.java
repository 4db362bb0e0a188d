/*
 * Holds one serializable string of per-token information and returns it unchanged from toString,
 * so a null value stays null.
 */
package galtator.corpus;

import java.io.Serializable;

public class ContextInfo implements Serializable{

	private static final long serialVersionUID = 8182549478008251774L;
	private String info;
	
	public ContextInfo(){
		
	}
	
	/**
	 * 
	 * @param info
	 */
	public ContextInfo(String info){
		this.info = info;
	}

	/**
	 * Returns string forming context info
	 */
	public String toString(){
		return info;
	}
}
