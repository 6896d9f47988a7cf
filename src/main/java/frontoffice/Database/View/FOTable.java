/*
 * Holds a table name; toString returns the name itself, so a list that renders its items through
 * toString shows just the name.
 */
package frontoffice.Database.View;

/**
 * One table of the database in the table list of the viewer; the list shows its name.
 */
public class FOTable {

	String name = null;

	public FOTable(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
