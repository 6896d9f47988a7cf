/*
 * Holds tool rows from a toolbase.csv file, indexed by tool number and by tool ID, and builds such
 * a file from a weight table. getDefault keeps one static instance; its constructor looks for
 * Toolbase/toolbase.csv under the given root and loads it with init, and lookups then read the two
 * maps. create reads tool numbers and weights from another table, merges them into the loaded rows
 * and appends the result as semicolon-separated text.
 */
package frontoffice.Database.Service.ImportPowerCast;

import frontoffice.Database.Debug;
import frontoffice.Util.Table.MyRow;
import frontoffice.Util.Table.MyTable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;

public class ToolBase
{
    
    static ToolBase toolBase=null;
    public ToolBase()
    {
    }

    File file=null;
    MyTable table=null;
    
    /**
     * Both maps share the same row objects, so a weight changed through one is seen through the
     * other.
     */
    HashMap<Integer,ToolBaseRow> mapNr=new HashMap<Integer, ToolBaseRow>();
    HashMap<Integer,ToolBaseRow> mapId=new HashMap<Integer, ToolBaseRow>();

    private ToolBase(File fileBasic)
    {
        file=find(fileBasic);
        if(file!=null)
        {
            try
            {
                init();
            }
            catch (Exception e) 
            {
                e.printStackTrace();
            }
        }
        else
        {
            Debug.p("Toolbase.csv file not found: "+fileBasic.getAbsolutePath());
        }
    }
    public static ToolBase getDefault(File fileBasic)
    {
        // A new instance is built when none exists, when the cached one found no file, or when its
        // file differs from the argument; otherwise the cached one is returned.
        if(toolBase==null || toolBase.getFile()==null ||  (toolBase.getFile().equals(fileBasic)==false))
        {
            toolBase=new ToolBase(fileBasic);
            
        }
        return toolBase;
    }
    public File find(File fileRoot)
    {
        File ret=new File(fileRoot.getAbsolutePath()+File.separator+"Toolbase"+File.separator+"toolbase.csv");
        // Null here skips init, so both maps stay empty and every lookup returns null.
        if(ret.exists()==false) ret=null;
        return ret;
    }
    public void init() throws Exception
    {
        table=new MyTable(file);
        ToolBaseRow toolBaseRow=null;
        
        for(MyRow r:table.list())
        {
            if(r.getIndex()>0)
            {
                // Column 0 is the tool ID, column 1 the tool number and column 2 the weight; keys
                // of zero or less are left out, and a later row with the same key replaces an
                // earlier one.
                toolBaseRow=new ToolBaseRow(r.getMyColumn(0).getInt(),r.getMyColumn(1).getInt(),r.getMyColumn(2).getInt());
                if(toolBaseRow.getToolNr()>0) mapNr.put(toolBaseRow.getToolNr(), toolBaseRow);
                if(toolBaseRow.getToolID()>0) mapId.put(toolBaseRow.getToolID(),toolBaseRow);
            }
        }
        // A 0/0/0 row under key 0 makes lookups of 0 return a row with weight 0 instead of null.
        toolBaseRow=new ToolBaseRow(0,0,0);
        mapNr.put(toolBaseRow.getToolNr(), toolBaseRow);
        mapId.put(toolBaseRow.getToolID(),toolBaseRow);

    }
    
    public ToolBaseRow getByToolNr(int nr)
    {
        ToolBaseRow ret=mapNr.get(nr);
        return ret;
    }
    public ToolBaseRow getByToolId(int id)
    {
        ToolBaseRow ret=mapId.get(id);
        return ret;
    }
    
    public static void create(File file) throws Exception
    {
        
        ToolBase t=new ToolBase(new File("c:\\web\\Import\\MaschinenDaten\\2021"));
        MyTable table=new MyTable(file);
        ToolBaseRow tr=null;
        String name=null;
        
        int weight=0;
        int nr=0;

        for(MyRow r:table.list())
        {
            
            if(r.getMyColumn(1)!=null)
            {
                name=r.getMyColumn(1).getString();
                // Characters 2 to 5 of column 1 form the tool number, e.g. XY0123ab gives 0123,
                // parsed as 123; a shorter text throws.
                name=name.substring(2,6);
                nr=Integer.parseInt(name);

                // The column 4 weight is multiplied by 1000 and truncated, e.g. 0.2505 gives 250.
                weight=(int)(r.getMyColumn(4).getDouble()*1000);
                tr=t.getByToolNr(nr);
                
                if(tr!=null)
                {
                    Debug.p(nr+"  "+name+" "+weight +" " +tr.getToolWeight());
                    // A known tool keeps the larger of its old and new weight; an unknown number
                    // is added with ID 99999.
                    if(tr.getToolWeight()<weight)
                    {
                        tr.setToolWeight(weight);
                    }
                }
                else
                {
                    tr=new ToolBaseRow(99999,nr,weight);
                    t.mapNr.put(nr, tr);
                }
            }
        }
        
        File csvFile = new File("toolbase.csv");
        // Opened in append mode, so an existing file keeps its content, and the header and rows
        // are written after it.
        BufferedWriter f = new BufferedWriter(new FileWriter(csvFile,true));

        f.write("tool_id"+";"+"tool_number"+";"+"tool_shot_weight"+"\r\n");
        
        int count=0;
        // Only mapNr is written, in HashMap order, so rows known only by ID are left out.
        for(ToolBaseRow row:t.mapNr.values())
        {
            count++;
            Debug.p(count+"  "+row.getToolID()+"  "+row.getToolNr()+" "+row.getToolWeight());
            f.write(row.getToolID()+";"+row.getToolNr()+";"+row.getToolWeight()+"\r\n");
        }
        
        f.close();

    }
    
    public static void main(String[] args) 
    {
        Debug.init();
        try
        {
            File root=new File("c:\\temp\\WKZ_Schussgewichte.xlsx");
            create(root);
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }

        System.exit(0);
    }
    public File getFile()
    {
        return file;
    }

}
