package frontoffice.Database.View;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import frontoffice.Database.DBFactory;
import frontoffice.Service.JobTests;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The table viewer against webdb (db/setup.sh): the table list of the viewer and its "Tabelle" tab,
 * joined as ViewPanel joins them, without the window, so it runs headless. Selecting "dbuser" in the
 * list, as a user does, must show user 1 "web" (from schema.sql) in the table, its DATETIME column
 * as a date.
 */
@Tag("viewtest")
class ViewerTest {

	@Test
	@Timeout(value = 60, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void selectingATableShowsItsRows() throws Exception {
		DBFactory factory = JobTests.factory();
		assertNotNull(factory, "no connection to webdb on localhost:3306");
		FOTablePanel[] tab = new FOTablePanel[1];
		SwingUtilities.invokeAndWait(() -> {
			tab[0] = new FOTablePanel(null, null);
			// what ViewPanel.foTableChanged does with the selected table
			TableListPanel list = new TableListPanel(factory, table -> tab[0].setTable(new TableObject(factory, table.getName())));
			list.jList.setSelectedValue(list.tableList.stream().filter(t -> t.getName().equals("dbuser")).findFirst().get(), true);
		});
		ViewTable table = tab[0].viewTable;
		assertNotNull(table, "selecting dbuser loaded no table");
		assertSame(table, tab[0].getScrollPane().getViewport().getView());
		int id = table.getColumnModel().getColumnIndex("dbuserid");
		int name = table.getColumnModel().getColumnIndex("name");
		int row = -1;
		for (int r = 0; r < table.getRowCount(); r++)
			if (Long.valueOf(1).equals(table.getValueAt(r, id)))
				row = r;
		assertTrue(row >= 0, "dbuser 1 not shown");
		assertEquals("web", table.getValueAt(row, name));
		assertTrue(Date.class.isAssignableFrom(table.getColumnClass(table.getColumnModel().getColumnIndex("timestamp"))));
	}

	@Test
	void tablesAndSelectsArePagedFromTheGivenRow() throws Exception {
		for (ViewObject view : new ViewObject[] { new TableObject(JobTests.factory(), "medium"),
				new SelectObject(JobTests.factory(), "select mediumid, name from medium order by mediumid") }) {
			ArrayList<Object[]> first = view.rows(0, 3);
			ArrayList<Object[]> second = view.rows(1, 2);
			assertEquals(first.get(1)[0], second.get(0)[0], view.getClass().getSimpleName());
			assertEquals(first.get(2)[0], second.get(1)[0], view.getClass().getSimpleName());
		}
	}

	@Test
	void aFailedEditOrDeleteIsNotShownAsDone() throws Exception {
		// dbkey has no column dbkeyid, so the viewer finds no key column and update and delete fail
		ViewTableModel model = new ViewTableModel(new TableObject(JobTests.factory(), "dbkey"));
		int id = Arrays.asList(model.columnNames).indexOf("id");
		Object before = model.getValueAt(0, id);
		int rows = model.getRowCount();
		assertThrows(RuntimeException.class, () -> model.setValueAt(-1L, 0, id));
		assertThrows(RuntimeException.class, () -> model.delete(new int[] { 0 }));
		assertEquals(before, model.getValueAt(0, id));
		assertEquals(rows, model.getRowCount());
	}
}
