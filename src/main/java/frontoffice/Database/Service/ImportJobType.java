/*
 * Defines the integer codes for import job types and builds a list of selectable types with
 * display names. list() builds that list once and caches it in a static field. Most types are
 * always included, while some are added only when isLocal() is true or the licence's customer ID
 * equals a specific value. getNameByType searches that list, so a type left out of it yields null.
 */
package frontoffice.Database.Service;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Licence.LicenceCheck;

import java.io.File;
import java.util.ArrayList;

public class ImportJobType
{
	public final static int TYPE_FTP_HOUR_FILES=1;
	public final static int TYPE_FACILIMESSTEC_MONATSWERTE=2;
	public final static int TYPE_FACILIMESSTEC_WABY=3;
	public final static int TYPE_TWINCATLOG=4;
	public final static int TYPE_MBCONFIG=5;
	public final static int TYPE_POWER_LINE=6;
	public final static int TYPE_SICLIMAT_X=7;
	public final static int TYPE_POWER_CAST_ZITZMANN=8;
	public final static int TYPE_MSL4=9;
	public final static int TYPE_ZEM=10;
	public final static int TYPE_FO=11;
	public final static int TYPE_EWE_SAP = 12;

	int type=0;
	String  name="";
	/**
	 * Built on the first list() call and shared afterwards; the factory passed on later calls is
	 * not consulted again.
	 */
	static ArrayList<ImportJobType>list=null;

	public ImportJobType(int type,String name)
	{
		this.type=type;
		this.name=name;
	}
	public int getType()
	{
		return type;
	}
	public void setType(int type)
	{
		this.type=type;
	}
	public static String getNameByType(DBFactory factory,int type)
	{
		String ret=null;
		// Returns the first matching entry's name, or null when no entry has this type.
		for(ImportJobType t:list(factory))
		{
			if(t.getType()==type)
			{
				ret=t.getName();
				break;
			}
		}
		return ret;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name=name;
	}
	
	public static ArrayList<ImportJobType> list(DBFactory factory)
	{
		if(list==null)
		{
			list=new ArrayList<>();
			list.add(new ImportJobType( TYPE_FTP_HOUR_FILES,"FTP-Stundendateien"));
			list.add(new ImportJobType( TYPE_FO,"FO-Dateien"));
			list.add(new ImportJobType( TYPE_TWINCATLOG,"TwincatLog"));
			list.add(new ImportJobType( TYPE_MBCONFIG,"MBConfig"));
			list.add(new ImportJobType( TYPE_MSL4,"MSL4"));
			list.add(new ImportJobType( TYPE_POWER_LINE,"PowerLine"));
			list.add(new ImportJobType( TYPE_SICLIMAT_X,"Siclimat X"));
			// Each licence check reads the default LicenceCheck for the factory; when isLocal() is
			// true, the check is skipped by short-circuit evaluation.
			if(isLocal() || LicenceCheck.getDefault(factory).getCustomerID()==55)
			{
				list.add(new ImportJobType( TYPE_FACILIMESSTEC_MONATSWERTE,"FaciliMessTec-Monatswerte"));
				list.add(new ImportJobType( TYPE_FACILIMESSTEC_WABY,"FaciliMessTec-WaBy"));
			}
			if(isLocal() || LicenceCheck.getDefault(factory).getCustomerID()==91)
			{
				list.add(new ImportJobType( TYPE_POWER_CAST_ZITZMANN,"PowerCast Zitzmann"));
			}
			if(isLocal() || LicenceCheck.getDefault(factory).getCustomerID()==30)
			{
				list.add(new ImportJobType( TYPE_EWE_SAP,"EWE_SAP"));
			}
			if(isLocal())
			{
				list.add(new ImportJobType( TYPE_ZEM,"ZEM"));
			}
		}
		return list;
	}
	public static boolean isLocal()
	{
		// True when a file named .project exists in the process's working directory, since the
		// path is relative.
		File file=new File(".project");
		return file.exists();
	}
}
