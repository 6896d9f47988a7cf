/*
 * Event whose source is the DBObject and whose type is one of three codes; the constructor stores
 * any int without checking it.
 */
package frontoffice.Database;

import java.util.EventObject;

public class StateEvent extends EventObject {

	private static final long serialVersionUID = 2807172712083222225L;
	
	static public final int STATE_NONE 		= 0;
	static public final int STATE_CHANGED 	= 1;
	static public final int OBJ_STORED 		= 2;
	
	protected int type = STATE_NONE;
	
	/** 
	 * 
	 * @param source
	 * @param type
	 * 
	 */
	public StateEvent(DBObject source,int type) {
		super(source);
		this.type = type;
	}
	
	public int getType() {
		return type;
	}
} // end class StateEvent
