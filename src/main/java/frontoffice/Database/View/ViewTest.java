/*
 * Manual check that opens the test factory and prints two rows of the table named dataset,
 * starting at offset 111111. It then prints two rows of a select over the same table and exits the
 * JVM.
 */
package frontoffice.Database.View;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;
import frontoffice.Database.TestFactory;

import java.sql.Connection;

public class ViewTest {

	DBFactory factory = null;
	Connection connection = null;

	/**
	 * A failure to open the connection is only printed; the object is still constructed.
	 */
	public ViewTest(DBFactory factory) {
		super();
		this.factory = factory;
		try {
			this.connection = factory.getConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String args[]) {
		frontoffice.Database.Debug.init();
		String p = "";
		try {
			DBFactory factory = TestFactory.getFactory();
			new ViewTest(factory);
			TableObject tableObject = null;
			for (String table : factory.tableNames()) {
				if (table.equalsIgnoreCase("dataset")) {
					Debug.println("Table:" + table);
					tableObject = new TableObject(factory, table);
					for (Object[] o : tableObject.rows(111111, 2)) {
						p = "";
						for (int k = 0; k < o.length; k++) {
							p += " " + o[k];
						}
						Debug.p("Row:" + p);
					}
				}
			}
			SelectObject selectObject = new SelectObject(factory, "select * from dataset");
			for (Object[] o : selectObject.rows(0, 2)) {
				p = "";
				for (int k = 0; k < o.length; k++) {
					p += " " + o[k];
				}
				Debug.p("Row:" + p);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after an exception too, so the process always ends here.
		System.exit(0);
	}

}
