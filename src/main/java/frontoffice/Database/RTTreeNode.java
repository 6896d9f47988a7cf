/*
 * A MutableTreeNode that supports nothing beyond construction. Any tree operation on it, whether a
 * query such as getChildCount or isLeaf or a change such as insert or setParent, ends in an
 * exception. A JTree or tree model given this node therefore fails on its first call to it.
 */
package frontoffice.Database;

import java.util.Enumeration;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Skeleton implementation of a MutableTreeNode.
 * Every method throws UnsupportedOperationException.
 */
public class RTTreeNode implements javax.swing.tree.MutableTreeNode{
	/**
	 * Only runs the implicit constructor, which does nothing, and calls no tree method, so it
	 * completes without an exception.
	 */
	public static void main(String[] args){
		new RTTreeNode();
	}
	public void insert(MutableTreeNode  child, int  index){
		throw new UnsupportedOperationException("Method insert() not yet implemented.");
	}
	public void remove(int index){
		throw new UnsupportedOperationException("Method remove() not yet implemented.");
	}
	public void remove(MutableTreeNode  node){
		throw new UnsupportedOperationException("Method remove() not yet implemented.");
	}
	public void setUserObject(Object object){
		throw new UnsupportedOperationException("Method setUserObject() not yet implemented.");
	}
	public void removeFromParent(){
		throw new UnsupportedOperationException("Method removeFromParent() not yet implemented.");
	}
	public void setParent(MutableTreeNode  newParent){
		throw new UnsupportedOperationException("Method setParent() not yet implemented.");
	}
	/**
	 * The read methods give no child, index or parent either, so even walking a tree that contains
	 * this node fails.
	 */
	public TreeNode getChildAt(int childIndex){
		throw new UnsupportedOperationException("Method getChildAt() not yet implemented.");
	}
	public int getChildCount(){
		throw new UnsupportedOperationException("Method getChildCount() not yet implemented.");
	}
	public TreeNode getParent(){
		throw new UnsupportedOperationException("Method getParent() not yet implemented.");
	}
	public int getIndex(TreeNode node){
		throw new UnsupportedOperationException("Method getIndex() not yet implemented.");
	}
	public boolean getAllowsChildren(){
		throw new UnsupportedOperationException("Method getAllowsChildren() not yet implemented.");
	}
	public boolean isLeaf(){
		throw new UnsupportedOperationException("Method isLeaf() not yet implemented.");
	}
	public Enumeration children(){
		throw new UnsupportedOperationException("Method children() not yet implemented.");
	}
}
