/*
 * Serializable carrier for one SQL string and its parameter array; the constructor and setters
 * keep the array by reference, so later changes to it show through getParam.
 */
package frontoffice.Database;

import java.io.Serializable;

public	class	MyStmnt		implements Serializable
{

	private static final long serialVersionUID = -4559663889111714708L;

	String stmnt = null;
	Object[] param = null;
	
	public MyStmnt(String stmnt,Object[] param){
		this.stmnt = stmnt;
		this.param = param;
	}
	
	public String getStmnt() {
		return stmnt;
	}
	public void setStmnt(String stmnt) {
		this.stmnt = stmnt;
	}
	public Object[] getParam() {
		return param;
	}
	public void setParam(Object[] param) {
		this.param = param;
	}
}
