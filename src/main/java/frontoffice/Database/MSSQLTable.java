/*
 * Pairs a table name with its last given id as an immutable value; neither field has a setter.
 */
package frontoffice.Database;

/**
 * A row of the SQL Server id table (web.IDTABLE): the table name and its last given id.
 */
public class MSSQLTable {

	protected String name = null;
	protected long id = 0;

	public MSSQLTable(String name, long id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public long getID() {
		return id;
	}
}
