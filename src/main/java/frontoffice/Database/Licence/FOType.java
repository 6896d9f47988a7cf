/*
 * Defines the licence product types as integer IDs and a lazily built, shared list that pairs each
 * ID with a display name; get() maps a stored type ID to its entry. LicenceCheck compares the
 * licence's type ID against these constants to switch features on or off.
 */
package frontoffice.Database.Licence;

import java.io.Serializable;
import java.util.ArrayList;

public class FOType implements Serializable {

    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_ENMS_LIGHT = 1;
    public static final int TYPE_ENMS_BASIS = 2;
    public static final int TYPE_ENMS_ENTERPRISE = 3;
    public static final int TYPE_ZFA_OEM = 4;
    public static final int TYPE_ZFA_BASIS = 5;
    public static final int TYPE_ENERGY_CONSULTING = 6;

    /**
     * Built on the first list() call and shared afterwards; it keeps insertion order because,
     * unlike the customer list, it is never sorted.
     */
    static ArrayList<FOType> list = null;

    String name = null;
    int foTypeID = 0;

    public FOType(int id, String name) {
        this.foTypeID = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFOTypeID() {
        return foTypeID;
    }

    /**
     * Writes foTypeID.
     */
    public void setCustomerID(int foTypeID) {
        this.foTypeID = foTypeID;
    }

    public static ArrayList<FOType> list() {
        if (list == null) {
            list = new ArrayList<FOType>();
            list.add(new FOType(FOType.TYPE_DEFAULT, "Intern (Alles)"));
            list.add(new FOType(FOType.TYPE_ENMS_LIGHT, "EnMS Light + MSL3"));
            list.add(new FOType(FOType.TYPE_ENMS_BASIS, "EnMS Basis"));
            list.add(new FOType(FOType.TYPE_ENMS_ENTERPRISE, "EnMS Enterprise"));
            list.add(new FOType(FOType.TYPE_ZFA_OEM, "ZFA OEM"));
            list.add(new FOType(FOType.TYPE_ZFA_BASIS, "ZFA Basis"));
            list.add(new FOType(FOType.TYPE_ENERGY_CONSULTING, "Energieberatung"));
        }
        return list;
    }

    /**
     * Linear search by ID. An unknown ID falls back to index 0, which is always the TYPE_DEFAULT
     * entry because this list is never sorted; the method never returns null.
     */
    public static FOType get(int foTypeID) {
        FOType foType = null;

        for (FOType c : list()) {
            if (c.getFOTypeID() == foTypeID) {
                foType = c;
                break;
            }
        }
        if (foType == null) {
            foType = list().get(0);
        }
        return foType;

    }

}
