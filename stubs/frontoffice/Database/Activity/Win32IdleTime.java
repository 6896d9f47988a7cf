/*
 * Every call answers 0 ms, as if input had just happened, whereas the Windows call reports the
 * real time since the last input.
 */
package frontoffice.Database.Activity;

/**
 * Stand-in for the Windows idle-time call (user32 GetLastInputInfo): the time since the last
 * keyboard or mouse input. That call exists only on Windows, so this stand-in has no input time
 * to read and reports no idle time: it always returns 0, and CPUWatch therefore never sees a user
 * action.
 */
public class Win32IdleTime
{
	public static int getIdleTimeMillisWin32()
	{
		return 0;
	}
}
