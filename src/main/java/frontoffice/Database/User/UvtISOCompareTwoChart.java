/*
 * A UserViewType subclass of fixed values: type code 3005, label "Zwei Werte Achsen", and exactly
 * two sources, as both source-count bounds return 2.
 */
package frontoffice.Database.User;

import frontoffice.Database.DBFactory;

public class UvtISOCompareTwoChart extends UserViewType {
    public UvtISOCompareTwoChart(DBFactory factory) throws Exception {
        super(factory);

    }

    public int getType() {
        return 3005;
    }

    public String getName() {
        return "Zwei Werte Achsen";
    }

    public int getMinSourceCount() {
        return 2;
    }

    public int getMaxSourceCount() {
        return 2;
    }
}
