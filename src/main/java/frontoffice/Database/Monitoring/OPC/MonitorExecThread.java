package frontoffice.Database.Monitoring.OPC;

/**
 * Runs control.execute() once, after the pause has counted down in 1000 ms steps. For example, the
 * initial 3000 ms gives three sleeps.
 */
class MonitorExecThread extends Thread
{
  long pause = 3000L;
  OPCEventControl control = null;
  boolean active = true;

  public MonitorExecThread(OPCEventControl control)
  {
    this.control = control;
  }

  public void run()
  {
    try
    {
      // waits until the pause has run out; refresh() extends it while changes keep coming in
      while (this.pause > 0L)
      {
        sleep(1000L);
        this.pause -= 1000L;
      }

      this.control.execute();

      // While this stays true, objectChanged refreshes this thread instead of starting another
      // one.
      this.active = false;

      return;
    }
    catch (Exception ex)
    {
    	ex.printStackTrace();
    }
  }

  public void refresh()
  {
    this.pause = 10000L;
  }

  public boolean isActive() {
    return this.active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }
}
