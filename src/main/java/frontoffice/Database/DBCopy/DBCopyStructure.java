/*
 * Worker thread that replaces the target's root structures with the whitelisted source root
 * structures and the structures returned by their allChilds. copyStructure clears the target's
 * roots, then for the root and each child stores a copy. For each of them it also copies ratio
 * relations with their values, measure positions with their data sources, and structure data
 * sources. Measure positions are copied in two passes, so those without formula or source
 * dependencies are stored before those that have them. The inherited active flag is polled
 * throughout, and the structure tables are removed from DBCopyMain's table list at the end.
 */
package frontoffice.Database.DBCopy;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Measure.MPDataSource;
import frontoffice.Database.Measure.MPFormula;
import frontoffice.Database.Measure.MPSourceData;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Structure.StructureRatioRel;
import frontoffice.Database.Structure.StructureRatioValue;

import java.util.ArrayList;

public class DBCopyStructure extends MyThread
{
	DBFactory sourceFactory=null;
	DBFactory targetFactory=null;
	DBCopyMain dbCopyMain=null;

	public DBCopyStructure(DBCopyMain dbCopyMain, DBFactory sourceFactory, DBFactory targetFactory)
	{
		super("DBCopyStructure"); this.dbCopyMain=dbCopyMain; this.sourceFactory=sourceFactory; this.targetFactory=targetFactory;
	}

	public void write(String text)
	{
		dbCopyMain.write(this, text+"\r\n");
	}

	public void run()
	{
		try
		{
			copyStructure();
			isValid=true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public ArrayList<String> toCopyList()
	{
		ArrayList<String> list=new ArrayList<String>();

		// TODO: Hier alls jene Bset Namen anhängen, welche übertragen werden sollen
		list.add("Famila Brake");

		return(list);
	}

	public DBObjectList<Structure> filter(DBObjectList<Structure> orgList)
	{
		DBObjectList<Structure> list=new DBObjectList<Structure>();
		ArrayList<String> l=toCopyList();
		
		for (Structure d:orgList)
		  if (l.contains(d.getName()))
		  	list.add(d);
		
		return(list);
	}

	public void copyStructure() throws Exception
	{
		write("copyStructure");
		Structure t=null;
		DBObjectList<Structure> list=Structure.getAllRoot(targetFactory);

		// Der Table darf nichts mehr drinnen haben
		list.removeAll();

		// Only root structures are read and matched against the whitelist; the children come along
		// through allChilds below.
		DBObjectList<Structure> sourceList=filter(Structure.getAllRoot(sourceFactory));

		for (Structure s:sourceList)
		{
			if (!active) break;
			t=s.copy(targetFactory);
			t.store();

			if (active) copyStructureRatioRel(s, t);
			if (active) copyMeasurePos(s, t);
			if (active) copyStructureDataSource(s, t);

			// Each child is copied with the same steps as its root, in the order allChilds returns
			// them; t is reused for each copy.
			for (Structure sc:s.allChilds())
			{
				if (!active) break;
				t=sc.copy(targetFactory);
				t.store();

				// For children, both calls sit under one active check, so a stop between them does
				// not skip copyMeasurePos as it would for the root; copyMeasurePos still checks
				// active in its own loops.
				if (active)
				{
					copyStructureRatioRel(sc, t);
					copyMeasurePos(sc, t);
				}
				if (active) copyStructureDataSource(sc, t);
			}
		}

		dbCopyMain.removeFromTableList(Structure.mainTable);
		dbCopyMain.removeFromTableList(StructureRatioValue.mainTable);
		dbCopyMain.removeFromTableList(StructureRatioRel.mainTable);
		dbCopyMain.removeFromTableList(StructureDataSource.mainTable);
		dbCopyMain.removeFromTableList(MeasurePos.mainTable);
	}

	public void copyStructureRatioRel(Structure sourceStructure, Structure targetStructure) throws Exception
	{
		write("copyStructureRatioRel");
		StructureRatioRel t=null;
	
		for (StructureRatioRel s:sourceStructure.structureRatioRels())
		{
			if (!active) break;
			t=s.copy(targetFactory);
			t.store();

			// Each relation's values are copied right after that relation is stored.
			copyStructureRatioValue(s, t);
		}
	}

	public void copyStructureRatioValue(StructureRatioRel sourceStructureRatioRel, StructureRatioRel targetStructureRatioRel) throws Exception
	{
		write("copyStructureRatioValue");
		StructureRatioValue t=null;
	
		for (StructureRatioValue s:sourceStructureRatioRel.structureRatioValues())
		{
			if (!active) break;
			t=s.copy(targetFactory);
			t.store();
		}
	}

	public void copyMeasurePos(Structure sourceStructure, Structure targetStructure) throws Exception
	{
		write("copyMeasurePos");
		MeasurePos t=null;

		// Zuerst die MP welche keine Abhängigkeiten haben, Musen vor den andern stehen
		for (MeasurePos s:sourceStructure.measurePoss())
		{
			if (!active) break;

			if (!s.hasFormulaMeasurePos() && !s.hasSourceMeasurePos())
			{
				t=s.copy(targetFactory);
				t.store();

				copyMPDataSource(s, t);
			}
		}

		// Second pass: positions with a formula or source dependency. Example: if A has neither
		// and B has a formula position, A is stored in the first pass and B in this one, whatever
		// their list order.
		for (MeasurePos s:sourceStructure.measurePoss())
		{
			if (!active) break;

			if (s.hasFormulaMeasurePos() || s.hasSourceMeasurePos())
			{
				t=s.copy(targetFactory);
				t.store();

				copyMPDataSource(s, t);
			}
		}
	}

	public void copyMPDataSource(MeasurePos sourceMeasurePos, MeasurePos targetMeasurePos) throws Exception
	{
		write("copyMPDataSource");
		MPDataSource t=null;
		MPFormula tf=null;
		MPSourceData td=null;
	
		for (MPDataSource s:sourceMeasurePos.mpDataSources())
		{
			if (!active) break;

			// Formulas and source data are added to the copy's own lists instead of being stored
			// one by one, and the data source is stored once after both loops.
			t=s.copy(targetFactory);

			for (MPFormula sf:s.mpFormulas())
			{
				if (!active) break;

				tf=sf.copy(targetFactory);
				t.mpFormulas().add(tf);
			}

			for (MPSourceData sd:s.mpSourceDatas())
			{
				if (!active) break;

				td=sd.copy(targetFactory);
				t.mpSourceDatas().add(td);
			}

			t.store();
		}
	}

	/**
	 * Copies and stores each source-data row of a data source individually, stopping once active
	 * is cleared.
	 */
	public void copyMPSourceData(MPDataSource sourceMPDataSource, MPDataSource targetMPDataSource) throws Exception
	{
		write("copyMPSourceData");
		MPSourceData t=null;
	
		for (MPSourceData s:sourceMPDataSource.mpSourceDatas())
		{
			if (!active) break;

			t=s.copy(targetFactory);
			t.store();
		}
	}

	public void copyStructureDataSource(Structure sourceStructure, Structure targetStructure) throws Exception
	{
		write("copyStructureDataSource");
		StructureDataSource t=null;
	
		// Each structure data source is copied and stored on its own until active is cleared.
		for (StructureDataSource s:sourceStructure.structureDataSources())
		{
			if (!active) break;

			t=s.copy(targetFactory);
			t.store();
		}
	}
}
