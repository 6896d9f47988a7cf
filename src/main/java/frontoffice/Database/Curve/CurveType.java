/*
 * Provides a fixed catalogue of curve types, each pairing a numeric code with a display label,
 * built lazily on the first call to list() and shared through a static field afterwards.
 */
package frontoffice.Database.Curve;

import java.util.ArrayList;

/**
 * CurveType
 *
 */
public class CurveType {
    /**
     * Null until list() is first called; after that every caller receives this same ArrayList
     * instance, so a change made through it is seen by all later callers.
     */
    static ArrayList<CurveType> list = null;

    int  type = 0;
    String name = "";

    public CurveType(int type,String name){
        this.type = type;
        this.name = name;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    /**
     * Entries are added in display order, not code order: 36 follows 32, and 35 comes before 34,
     * so index positions do not track the codes.
     */
    public static ArrayList<CurveType> list(){
        if (list==null){
            list = new ArrayList<CurveType>();
            list.add(new CurveType(1,"Freier Bereich 15Min-Werte"));
            list.add(new CurveType(2,"Freier Bereich Stundenwerte"));
            list.add(new CurveType(3,"Freier Bereich Tageswerte"));
            list.add(new CurveType(4,"Freier Bereich Monatswerte"));
            list.add(new CurveType(11,"Jahr 15Min-Werte"));
            list.add(new CurveType(12,"Jahr Stundenwerte"));
            list.add(new CurveType(13,"Jahr Tageswerte"));
            list.add(new CurveType(14,"Jahr Monatswerte"));
            list.add(new CurveType(21,"Monat 15Min-Werte"));
            list.add(new CurveType(22,"Monat Stundenwerte"));
            list.add(new CurveType(23,"Monat Tageswerte"));
            list.add(new CurveType(31,"Woche 15Min-Werte"));
            list.add(new CurveType(32,"Woche Stundenwerte"));
            list.add(new CurveType(36,"Woche+Feiertag Stundenwerte"));
            list.add(new CurveType(33,"Woche Tageswerte"));
            list.add(new CurveType(35,"Tag 15Min-Werte"));
            list.add(new CurveType(34,"Tag Stundenwerte"));
        }
        return list;
    }
    /**
     * Returns only the label, so anything that renders an entry through toString shows the text
     * without its code.
     */
    public String toString(){
        return name;
    }
}
