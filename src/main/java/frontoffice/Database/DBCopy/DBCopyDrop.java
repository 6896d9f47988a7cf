/*
 * Drops every table the target database reports, on its own thread. Passes repeat so that tables
 * whose drop failed are retried while the handled ones leave the list. At least two passes run,
 * and the loop stops after a pass without errors or after 500 passes.
 */
package frontoffice.Database.DBCopy;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;

import java.util.ArrayList;

public class DBCopyDrop extends MyThread
	{
		DBFactory targetFactory				= null;
		ArrayList<String> tableList			= null;
		DBCopyMain dbCopyMain				= null;

		public DBCopyDrop(DBCopyMain dbCopyMain, DBFactory targetFactory)
			{
				super("DBCopyDelete");
				this.dbCopyMain				= dbCopyMain;
				this.targetFactory			= targetFactory;
			}

		public void write(String text)
			{
				dbCopyMain.write(this, text + "\r\n");
			}

		/**
		 * The names are fetched once and cached; run removes handled names from this same list.
		 */
		public ArrayList<String> tables()
			{
				if (tableList == null)
					{
						try
							{
								tableList	= targetFactory.tableNames();
							}
						catch (Exception e)
							{
								e.printStackTrace();
							}
					}
				return tableList;
			}

		public void run()
			{
				boolean error				= false;
				int count					= 0;
				ArrayList<String> list		= tables();
				ArrayList<String> remove	= new ArrayList<String>();
				do
					{
						count++;
						error				= false;
						for (String table : list)
							{
								if (!active) break;
								try
									{
										// Only MSSQL and Oracle targets get a drop statement; for
										// other types the table is still counted as handled.
										if (
										targetFactory.getDBType() == DBFactory.MSSQL ||
										targetFactory.getDBType() == DBFactory.ORACLE
										)
											{
												write(count + "drop: " + table);
												targetFactory.doStatement("drop table web." + table);
											}
										remove.add(table);
									}
								catch (Exception e)
									{
										Debug.println("Table:" + table);
										error	= true;
									}
							}
						list.removeAll(remove);
						remove.clear();
					}
				while (count < 2 || (error && count < 500));
				Debug.p("Count:" + count);
				isValid						= !error;
				// Ending in under 50 passes means the last pass had no error, and only then are
				// table IDs reinitialised; a clean finish after 60 passes leaves them unchanged.
				if (count < 50)
					{
						isValid				= true;
						try
							{
								targetFactory.initTableID();
							}
						catch (Exception e)
							{
								e.printStackTrace();
							}
					}
			}
	}
