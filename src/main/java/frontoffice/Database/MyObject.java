/*
 * Serializable id and name pair whose insert wraps the medium table's INSERT statement into a
 * MyStmnt. The statement has fifteen placeholders, but insert fills only slots 0 and 1 with id and
 * name, and the other thirteen stay null.
 */
package frontoffice.Database;

import java.io.Serializable;

public	class	MyObject		implements Serializable
{

	private static final long serialVersionUID = 3993372626622491354L;

	
	public MyObject() {
		super();
	}
	
	public MyObject(long id,String name) {
		super();
		this.id				= id;
		this.name			= name;
	}
	

	String name			= null;
	long id				= 0L;



	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	static String insertStmnt = 
	"INSERT INTO medium "+  
	" ( MediumID,Name,Description,TimeStamp,Street,City,PostalCode,State,TelePhone,Fax,EMail,FirstName,LastName,DBUserID,Firma)"+
	" VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?)";

	public MyStmnt insert() throws Exception {
		String stmnt = insertStmnt;
		Object[] param = new Object[15];
		param[0] =id;
		param[1] =name;
		return new MyStmnt(stmnt,param);
	}

}
