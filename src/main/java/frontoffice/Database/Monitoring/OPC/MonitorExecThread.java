package frontoffice.Database.Monitoring.OPC;

/**
 * Runs control.execute() after the pause has counted down in 1000 ms steps, and again if refreshed
 * meanwhile. For example, the
 * initial 3000 ms gives three sleeps.
 */
class MonitorExecThread extends Thread
{
  volatile long pause = 3000L;
  OPCEventControl control = null;
  volatile boolean active = true;

  public MonitorExecThread(OPCEventControl control)
  {
    this.control = control;
  }

  public void run()
  {
    try
    {
      while (true)
      {
        // waits until the pause has run out; refresh() extends it while changes keep coming in
        while (this.pause > 0L)
        {
          sleep(1000L);
          synchronized (this)
          {
            this.pause -= 1000L;
          }
        }

        this.control.execute();

        synchronized (this)
        {
          // A refresh() during execute() sets a new pause, so control.execute() runs again.
          if (this.pause <= 0L)
          {
            // While this stays true, objectChanged refreshes this thread instead of starting another
            // one.
            this.active = false;

            return;
          }
        }
      }
    }
    catch (Exception ex)
    {
    	ex.printStackTrace();
    }
  }

  public synchronized void refresh()
  {
    this.pause = 10000L;
  }

  public synchronized boolean isActive() {
    return this.active;
  }

  public synchronized void setActive(boolean active) {
    this.active = active;
  }
}
