/*
 * Table model over a list of measuring positions with five fixed columns: medium name, net or
 * structure name depending on the type given at construction, position name, and the min and max
 * limits. Only the limit columns are editable, and setValueAt writes an edited limit back into the
 * position and stores it at once. Column names and types are built once in init, so type must be
 * set before init runs, as the constructor does.
 */
package frontoffice.Database.Monitoring.Measure;

import frontoffice.Database.DBObjectList;
import frontoffice.Database.Measure.MeasurePos;

import java.math.BigDecimal;

import javax.swing.table.AbstractTableModel;

public class MeasureMinMaxTableModel extends AbstractTableModel
{
	
	private static final long serialVersionUID = 6690536919055610121L;
	public final static int TYPE_MEASURE=1;
	public final static int TYPE_STRUCTURE=2;
	
	/**
	 * May be null; values() replaces null with an empty list, so row count and lookups see zero
	 * rows instead of failing.
	 */
	DBObjectList<MeasurePos> valueList=null;
	String[] columnNames=null;	
	Class[] columnTypes=null;
	/**
	 * Chooses the heading and content of column 1: TYPE_MEASURE shows the net, any other value the
	 * structure.
	 */
	int type=0;

	 public MeasureMinMaxTableModel(DBObjectList<MeasurePos> valueList, int type) throws Exception
	 {
		 this.valueList=valueList;
		 this.type=type;
		 init();
	 }

	public DBObjectList<MeasurePos> values()
	 {
		 if (valueList==null)
			 valueList=new DBObjectList<MeasurePos>();
		 return valueList;
	 }
	 
	public int getRowCount()
	{
		return values().size();
	}
	
	public Class getColumnClass(int c) 
    {
		return columnTypes[c];
    }
	
	 public int getColumnCount()
	 {
	        return columnNames.length;
	 }
	 
	 public String getColumnName(int column) 
	 {
		 return columnNames[column];
	 }
	 
	 public boolean isCellEditable(int row, int col)
	 {
		 // Only columns 3 and 4, min and max, pass this test; the three name columns are read
		 // only.
		 if (col>2)
			 return true;
		 return false;
	 }
	 
	 public MeasurePos getRow(int row)
	 {
		 return  values().get(row);
	 }

	protected void init() throws Exception
	{
		initColumns();
	}
	
	public void setValueAt(Object value, int row, int col) 
	{
		MeasurePos channel=values().get(row);
		switch (col) 
		{

			case 3:
					// The value arrives as BigDecimal because getColumnClass reports BigDecimal
					// here, so the table uses its BigDecimal editor; it is kept as a double. A
					// failing store is only printed and the in-memory change is not undone.
					channel.setMinValue(((BigDecimal) value).doubleValue());
					try 
					{
						channel.store();
					} 
					catch (Exception e) 
					{
							e.printStackTrace();
					}
					break;
			case 4: 
					channel.setMaxValue(((BigDecimal) value).doubleValue());
					try 
					{
						channel.store();
					} 
					catch (Exception e)
					{
							e.printStackTrace();
					}
					break;
			default:
					break;
		}
	}	
	
	protected void initColumns()
	{
		 columnTypes=new Class[] {String.class,String.class,String.class,BigDecimal.class,BigDecimal.class};
		 columnNames=new String[5];
	     columnNames[0]="Medium";
	     if (type==TYPE_MEASURE)
	    	 columnNames[1]="Netz";
	     else columnNames[1]="Objekt";
	    	 
	     columnNames[2]="Messtelle";
	     columnNames[3]="Min.";
	     columnNames[4]="Max.";
	}

	public Object getValueAt(int row, int column)
	{
		MeasurePos measurePos=values().get(row);		
		Object o=null;
		switch (column) 
		{
		     case 0: 
		    	 	o=measurePos.getMedium().getName(); 
		    	 	break;  
		     case 1: 
		    		if (type==TYPE_MEASURE)
		    			o=measurePos.getNet().getName();
		    		else 
		    			o=measurePos.getStructure().getName();
		    		break; 
		     case 2: 
		    	 	o=measurePos.getName(); 
		    	 	break;
		     case 3: 
		    	 	// Going through String.valueOf keeps the digits Java prints for the double,
		    	 	// e.g. 0.1 stays 0.1 instead of the long binary expansion that new
		    	 	// BigDecimal(0.1) would give.
		    	 	o=new BigDecimal(String.valueOf(measurePos.getMinValue())); 
		    	 	break;
		     case 4: 
		    		o=new BigDecimal(String.valueOf(measurePos.getMaxValue())); 
		    		break;	  
		    // Columns outside 0 to 4 yield null.
		    default:break;
	    }
		return o;
	}	
}
