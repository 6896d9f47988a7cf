package frontoffice.Database;

/**
 * Interface to standardize a name provider, so that objects can be
 * displayed by their name, for example in trees and lists.
 * Unlike a MutableTreeNode, no children get added.
 */
public interface NameInterface {
	
	/** 
	 * getName method  
	 * 
	 */
	public String getName();
	
	/** 
	 * getDescription method  
	 * 
	 */
	public String getDescription();

}
