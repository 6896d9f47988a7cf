/*
 * Callback that receives a text string along with an arbitrary object identifier.
 */
package frontoffice.Util;

public interface WriteListener {
    public void write(Object objectID, String text);
    }
