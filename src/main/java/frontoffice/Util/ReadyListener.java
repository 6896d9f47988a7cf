/*
 * Single-method callback that is handed an arbitrary object when invoked.
 */
package frontoffice.Util;

public interface ReadyListener {
    public void ready(Object object);
    }
