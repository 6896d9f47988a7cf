/*
 * Runs an ImportJob on its own thread and relays the job's start, progress and ready events to an
 * outer listener.
 */
package frontoffice.Database.Service;

public class ImportThread extends Thread implements ImportJobListener
{
	ImportJob importJob=null;
	ImportJobListener listener=null;
	long startTime=0;
	
	public ImportThread(ImportJob importJob,ImportJobListener listener,long startTime)
	{
		this.importJob=importJob;
		this.listener=listener;
		this.startTime=startTime;
		// The start time is pushed into the job at construction, before run() needs it.
		this.importJob.setStartTime(startTime);
	}

	public void run()
	{
		try
		{
			// Makes this thread the job's listener, so events flow from the importer to the job,
			// then to this thread, then to the outer listener.
			importJob.setListener(this);
			importJob.execute();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// On failure the outer listener still receives importReady, so it learns that the
			// import ended.
			importReady();
		}
	}

	public void importStared()
	{
		if(listener!=null)
			listener.importStared();
	}

	public void importProgress(int percent)
	{
		if(listener!=null)
			listener.importProgress(percent);
	}

	public void importReady()
	{
		if(listener!=null)
			listener.importReady();
	}
	public ImportJobListener getListener()
	{
		return listener;
	}
	public void setListener(ImportJobListener listener)
	{
		this.listener=listener;
	}
	public long getStartTime()
	{
		return startTime;
	}
	public void setStartTime(long startTime)
	{
		this.startTime=startTime;
	}
	
}
