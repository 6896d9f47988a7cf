package frontoffice.Database;

import java.util.EventObject;

/**
 * One change to a list: type is one of the constants below; index and item name the position and
 * element affected.
 */
public class ListEvent extends EventObject {
	
	private static final long serialVersionUID = -455305281026378285L;
	
	/** Constant CONTENTS_CHANGED */
	static public final int CONTENTS_CHANGED = 0;
	
	/** Constant ITEM_ADDED */
	static public final int ITEM_ADDED 		= 1;
	
	/** Constant ITEM_REMOVED */
	static public final int ITEM_REMOVED 	= 2;
	
	/** Constant ITEM_REPLACED */
	static public final int ITEM_REPLACED 	= 3;
	
	/** event's type */
	protected int type = CONTENTS_CHANGED;
	
	/** item's index */
	protected int index = -1;
	
	/** affected item */
	protected Object item = null;
	
	/**
	 * 
	 * @param source
	 * @param type
	 * @param index
	 * @param obj
	 */
	public ListEvent(Object source, int type, int index, Object obj) {
		// EventObject throws IllegalArgumentException for a null source.
		super(source);
		this.type	= type;
		this.index	= index;
		this.item	= obj;
	}
	
	public int getType() {
		return type;
	}
	
	public int getIndex() {
		return index;
	}
	
	public Object getItem(){
		return item;
	}

}
