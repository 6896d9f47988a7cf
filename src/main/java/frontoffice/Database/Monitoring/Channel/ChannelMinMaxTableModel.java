/*
 * Exposes each channel of a list as one table row. The first three columns are read-only text
 * taken from the channel's location, its device and the channel itself. The last two are editable
 * BigDecimal columns for the min and max limits. Column names and types are set once by init
 * through initColumns, and the column count is taken from the names array. An edit is converted to
 * double, set on the channel and stored at once.
 */
package frontoffice.Database.Monitoring.Channel;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Structure.FactorGroup;

import java.math.BigDecimal;

import javax.swing.table.AbstractTableModel;

public class ChannelMinMaxTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 6690536919055610121L;
	/**
	 * May be null; values() then replaces it with an empty list, giving zero rows.
	 */
	DBObjectList<Channel>valueList=null;
	String[] columnNames = null;
	Class[] columnTypes = null;
	FactorGroup factorGroup=null;

	public ChannelMinMaxTableModel(DBObjectList<Channel> valueList) throws Exception {
		this.valueList=valueList;
		init();
	}


	public DBObjectList<Channel> values() {
		if (valueList==null) {
			valueList = new DBObjectList<Channel>();
		}
		return valueList;
	}

	public int getRowCount() {
		return values().size();
	}

	/**
	 * Returning BigDecimal for columns 3 and 4 is what makes the table use its BigDecimal renderer
	 * and editor there.
	 */
	public Class getColumnClass(int c) {
		return columnTypes[c];
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}


	public boolean isCellEditable(int row, int col) {
		// Of the five columns, only 3 (min) and 4 (max) are editable.
		if (col > 2) {
			return true;
		}
		else {
			return false;
		}
	}

	public Channel getRow(int row) {
		return values().get(row);
	}


	protected void init() throws Exception {

		initColumns();
	}

	/**
	 * Each edit is written to the database immediately; if store fails, the exception is printed
	 * and the channel object keeps the new value.
	 */
	public void setValueAt(Object value, int row, int col) {
		Channel channel = values().get(row);
		switch (col) {
			case 3:
				// The value arrives from the BigDecimal editor and is narrowed to the double the
				// channel holds.
				channel.setMinValue(((BigDecimal)value).doubleValue());
				try {
					channel.store();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4:
				channel.setMaxValue(((BigDecimal)value).doubleValue());
				try {
					channel.store();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}
	
	protected void initColumns() {
		// Types and names are positional and must stay in the same order, five entries each.
		this.columnTypes = new Class[] {
				String.class,
				String.class,
				String.class,
				java.math.BigDecimal.class,
				java.math.BigDecimal.class};

		columnNames = new String[5];
		columnNames[0] = "Messort";
		columnNames[1] = "Gerät";
		columnNames[2] = "Kanal";
		columnNames[3] = "Min.";
		columnNames[4] = "Max.";
	}

	/**
	 * Any column outside 0 to 4 yields null.
	 */
	public Object getValueAt(int row, int column) {
		Channel channel = values().get(row);
		Object o = null;

		switch (column) {
			case 0:
				// Reads the location name by way of the channel's device.
				o=channel.getDevice().getDeviceLocation().getName();
				break;
			case 1:
				o=channel.getDevice().getName();
				break;
			case 2:
				o=channel.getName();
				break;
			case 3:
				// Going through String.valueOf gives the double's short decimal text, so 0.1
				// becomes 0.1 and not the long binary expansion that new BigDecimal(0.1) would
				// produce.
				o=new BigDecimal(String.valueOf(channel.getMinValue()));
				break;
			case 4:
				o=new BigDecimal(String.valueOf(channel.getMaxValue()));
				break;
		}
		return o;
	}

}
