/*
 * Worker thread that replaces the target's security data with the source's: groups with their
 * subgroups, users, user folders, properties and name rights. run calls copyDBGroup and, only if
 * active is still set, copyNameRight. copyDBGroup first force-deletes target groups and their
 * subgroups. It then copies each source group and each of its subgroups with storeCopy, followed
 * by their users and each user's folders and properties.
 */
package frontoffice.Database.DBCopy;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.Security.DBGroup;
import frontoffice.Database.Security.DBProperty;
import frontoffice.Database.Security.DBUser;
import frontoffice.Database.Security.DBUserFolder;
import frontoffice.Database.Security.NameRight;

public class DBCopyUser extends MyThread
{
	DBFactory sourceFactory=null;
	DBFactory targetFactory=null;
	DBCopyMain dbCopyMain=null;

	public DBCopyUser(DBCopyMain dbCopyMain, DBFactory sourceFactory, DBFactory targetFactory)
	{
		super("DBCopyUser"); this.dbCopyMain=dbCopyMain; this.sourceFactory=sourceFactory; this.targetFactory=targetFactory;
	}

	public void write(String text)
	{
		dbCopyMain.write(this, text+"\r\n");
	}

	public void run()
	{
		try
		{
			copyDBGroup();
			// Name rights are copied only if the group copy was not stopped, and isValid is set
			// only on this path.
			if (active)
			{
				copyNameRight();
				isValid=true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void copyDBGroup() throws Exception
	{
		write("copyDBGroup");
		DBGroup t=null;
		DBObjectList<DBGroup> list=DBGroup.getAll(targetFactory);

		// Each pass force-deletes the first listed group after its subgroups; the loop runs until
		// list.size() is zero or active is cleared.
		while ((list.size()>0) && active)
		{
			for (DBGroup sg:list.get(0).allSubGroups())
			{
				if (!active) break;
				// Skips subgroups whose store action is already ACTION_DELETE.
				if (sg.getStoreAction()!=DBObject.ACTION_DELETE) sg.forceDelete();
			}

			list.get(0).forceDelete();
		}

		for (DBGroup s:DBGroup.getAll(sourceFactory))
		{
			if (!active) break;
			t=s.copy(targetFactory);
			Debug.p("GROUP: "+t.getName()+" "+t.getid());
			// Groups are written with storeCopy, while users, folders, properties and name rights
			// use store.
			t.storeCopy();

			if (active) copyDBUser(s, t);

			for (DBGroup sc:s.allSubGroups())
			{
				if (!active) break;
				t=sc.copy(targetFactory);
				t.storeCopy();

				if (active) copyDBUser(sc, t);
			}
		}

		// Runs even if the group loop stopped early.
		dbCopyMain.removeFromTableList(DBGroup.mainTable);	
		dbCopyMain.removeFromTableList(DBUser.mainTable);	
		dbCopyMain.removeFromTableList(NameRight.mainTable);	
		dbCopyMain.removeFromTableList(DBUserFolder.mainTable);
		dbCopyMain.removeFromTableList(DBProperty.mainTable);	
	}

	public void copyNameRight() throws Exception
	{
		write("copyNameRight");
		NameRight t=null;
		DBObjectList<NameRight> list=NameRight.getAll(targetFactory);

		// All target name rights are removed first; this loop does not check active, so once
		// started it copies every source name right.
		list.removeAll();

		for (NameRight s:NameRight.getAll(sourceFactory))
		{
			t=s.copy(targetFactory);
			t.store();
		}
	}

	public void copyDBUser(DBGroup sourceDBGroup, DBGroup targetDBGroup) throws Exception
	{
		write("copyDBUser");
		DBUser t=null;
	
		// Users and their folders and properties are copied without checking active, so a stop
		// only takes effect at the next group.
		for (DBUser dbUser:sourceDBGroup.dbUsers())
		{
			t=dbUser.copy(targetFactory);
			t.store();

			copyDBUserFolder(dbUser, t);
			copyDBProperty(dbUser, t);
		}
	}

	public void copyDBUserFolder(DBUser sourceDBUser, DBUser targetDBUser) throws Exception
	{
		write("copyDBUserFolder");
		DBUserFolder t=null;
	
		for (DBUserFolder dbUserFolder:sourceDBUser.dbUserFolders())
		{
			t=dbUserFolder.copy(targetFactory);
			t.store();
		}
	}

	public void copyDBProperty(DBUser sourceDBUser, DBUser targetDBUser) throws Exception
	{
		write("copyDBProperty");
		DBProperty t=null;
	
		for (DBProperty dbProperty:sourceDBUser.dbProperties())
		{
			t=dbProperty.copy(targetFactory);
			t.store();
		}
	}
}
