/*
 * Checks how many tool numbers from the tool change files can be matched in the tool base.
 * initToolChange scans the entries under a root folder whose names start with k, reads at most one
 * tool change file from each, and collects every distinct tool number in list. main then looks
 * each number up in ToolBase by tool number and by tool ID and prints the counts.
 */
package frontoffice.Database.Service.ImportPowerCast;

import frontoffice.Database.Debug;
import frontoffice.Util.Table.MyRow;
import frontoffice.Util.Table.MyTable;

import java.io.File;
import java.util.ArrayList;

public class TestPowerCast
{

    public TestPowerCast()
    {
    }

    /**
     * Distinct tool numbers in the order they were first seen; contains makes each check a linear
     * search.
     */
    ArrayList<Integer> list=new ArrayList<Integer>();
    
    
    public void initToolChange(File fileRoot) throws Exception
    {
        File [] l=fileRoot.listFiles();
        File toolChangeFile=null;
        
        ArrayList<File> toolChangeFiles=new ArrayList<File>();
        
        if(l!=null)
        {
            for(File f:l)
            {
                if(f.getName().toLowerCase().startsWith("k"))
                {
                    // tool_change_Werkzeugwechsel.csv is preferred, and tool_change.csv is tried
                    // only when it is missing.
                    toolChangeFile=new File(f.getAbsolutePath()+File.separator+"tool_change_Werkzeugwechsel.csv");
                    if(toolChangeFile.exists())
                    {
                        toolChangeFiles.add(toolChangeFile);                        
                    }
                    else
                    {
                        toolChangeFile=new File(f.getAbsolutePath()+File.separator+"tool_change.csv");
                        if(toolChangeFile.exists())toolChangeFiles.add(toolChangeFile);                        
                    }

                }
            }
            
            // Files are read only after the whole folder scan, in the order they were found.
            for(File t:toolChangeFiles)
            {
                init(t);
            }
        }
        
    }
    private void init(File file) throws Exception
    {
        Debug.p("File:"+file.getAbsolutePath());
        MyTable table=new MyTable(file,",");

        ToolChangeRow toolChangeRow=null;
        ToolBaseRow toolBaseRow=null;
        

        ArrayList<ToolChangeRow> rowList=null;
        
        int maschine=0;
        int tool=0;

        for(MyRow r:table.list())
        {
            // Index 0 is the header; column 1 holds the machine and column 2 the tool number, and
            // only the tool number is kept.
            if(r.getIndex()>0)
            {
                maschine=r.getMyColumn(1).getInt();
                tool=r.getMyColumn(2).getInt();
                
                if(list.contains(tool)==false)
                {
                    list.add(tool);
                    Debug.p(maschine+" "+tool);
                }
               
            }
        }
        
        
    }
    
    public static void main(String[] args) 
    {
        Debug.init();
        try
        {
            // The tool change folders and the tool base are both looked for under this root.
            File root=new File("c:\\web\\Import\\MaschinenDaten\\2021");
            TestPowerCast testPowerCast=new TestPowerCast();
            testPowerCast.initToolChange(root);
            
            ToolBase toolBase=ToolBase.getDefault(root);
            
            int byNr=0;
            int byID=0;
            int byIDAndNr=0;
            int byNotFound=0;
            
            boolean fNr=false;
            boolean fID=false;
            
            
            for(int i:testPowerCast.getList())
            {
                fNr=false;
                fID=false;
                // A tool counts as found only if the row exists and its weight is above 0; a row
                // with weight 0 counts as not found.
                if(toolBase.getByToolNr(i)!=null && toolBase.getByToolNr(i).getToolWeight()>0)
                {
                    byNr++;
                    fNr=true;
                }
                if(toolBase.getByToolId(i)!=null && toolBase.getByToolId(i).getToolWeight()>0)
                {
                    byID++;
                    fID=true;
                }
                
                // A tool found both ways is counted in byNr, byID and byIDAndNr, so byNr plus byID
                // can exceed the number of tools.
                if(fNr && fID)byIDAndNr++;
                if((fNr==false) && (fID==false))
                {
                    byNotFound++;
                    Debug.p("NotFound: "+i);
                }
            }
            
            
            Debug.p("byNr: "+byNr+" byID: "+byID+" byIDAndNr: "+byIDAndNr+" NotFound: "+byNotFound);
            
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }

    }
    public ArrayList<Integer> getList()
    {
        return list;
    }
    public void setList(ArrayList<Integer> list)
    {
        this.list = list;
    }
}
