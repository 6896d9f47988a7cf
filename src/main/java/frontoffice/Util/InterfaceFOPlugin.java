/*
 * A contract for a plugin that can be run and that reports its name and description.
 */
package frontoffice.Util;

public interface InterfaceFOPlugin {
	public void execute() throws Exception;
	public String getPluginName();
	@Override
	public String toString();
	public String getPluginDescription();
	
}
