/*
 * Pairs a File with the JobObject it belongs to. Both fields start as null and are set through the
 * constructor or the setters.
 */
package frontoffice.Database.Service;

import java.io.File;

public class FileObject
{
	File file=null;
	JobObject jobObject=null;
	
	public FileObject(File file,JobObject jobObject)
	{
		this.file=file;
		this.jobObject=jobObject;
	}

	public File getFile()
	{
		return file;
	}
	public void setFile(File file)
	{
		this.file=file;
	}
	public JobObject getJobObject()
	{
		return jobObject;
	}
	public void setJobObject(JobObject jobObject)
	{
		this.jobObject=jobObject;
	}
	
	
}
