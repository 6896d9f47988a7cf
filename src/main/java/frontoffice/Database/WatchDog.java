/*
 * A background thread that checks the database factory about every ten seconds. When the factory
 * is null or reports itself invalid, it asks DBCallCenter.reload for a new one. It tells every
 * registered IFWatchDog listener only when the new factory is non-null and valid.
 */
package frontoffice.Database;

import java.util.ArrayList;

public class WatchDog extends Thread {

   /**
    * Replaced by each reload result, so it can turn null and be retried next round.
    */
   DBFactory iFactory = null;
   ArrayList<IFWatchDog> listener = new ArrayList<IFWatchDog>();

   public WatchDog(DBFactory factory) {
      super("WatchDog");
      iFactory = factory;
   }

   public void addListener(IFWatchDog l) {
      listener.add(l);
   }

   public void run() {
      boolean ok = false;
      while (true) {
         try {
            if (iFactory != null) {
               ok = iFactory.isValid();
               if (!ok) {
                  Debug.println("WatchDog factory invalid "+iFactory.getHost());
                  try {
                     iFactory = DBCallCenter.reload();
                     // If the result is null or invalid, listeners hear nothing and the next cycle
                     // tries again.
                     if (iFactory != null && iFactory.isValid()) {
                        for (IFWatchDog l : listener) {
                           l.newFactoryCreated(iFactory);
                        }
                     }
                  }
                  catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }
            else {
               try {
                  iFactory = DBCallCenter.reload();
                  if (iFactory != null && iFactory.isValid()) {
                     for (IFWatchDog l : listener) {
                        l.newFactoryCreated(iFactory);
                     }
                  }
               }
               catch (Exception e) {
                  e.printStackTrace();
               }
            }
            // When an exception escapes before this line, the sleep is skipped and the loop checks
            // again at once.
            sleep(10000);
         }
         catch (Exception ex) {
            ex.printStackTrace();
         }
      }
   }
}
