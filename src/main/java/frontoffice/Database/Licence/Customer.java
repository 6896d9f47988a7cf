/*
 * Provides a fixed, in-memory registry of customers: each integer constant is a customer ID,
 * list() lazily builds one shared list of Customer entries for those IDs sorted by display name,
 * and get() searches that list by ID. Licence code compares a stored customer ID against these
 * constants to choose customer-specific behaviour. The list is built once and the same mutable
 * instance is then returned to every caller, so a change made through one reference is seen by
 * all.
 */
package frontoffice.Database.Licence;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Customer implements Serializable {

    /**
     * Customer IDs as stored in licences; changing a value would stop licences that hold the old
     * number from matching it. The gaps between values carry no meaning in this code.
     */
    public static final int DEFAULT = 0;
    public static final int CYNOX = 10;
    public static final int PROENERGY = 20;
    public static final int EWE = 30;
    public static final int EWE_TEL = 31;
    public static final int THI = 40;
    public static final int CEC = 50;
    public static final int HEINRICH_WOLF_GMBH = 51;
    public static final int EADS = 52;
    public static final int OVE = 53;
    public static final int SITECH = 54;
    public static final int FACILIMESSTEC = 55;
    public static final int ABS_SAVETY = 56;
    public static final int SALLER = 57;
    public static final int ALUNNA = 58;
    public static final int RED_KILOWATT = 59;
    public static final int MESSE_KARLSRUHE = 60;
    public static final int CLAUDIUS_HOEFE = 61;
    public static final int GERRESHEIMER = 62;
    public static final int BRES = 70;
    public static final int PRAGMATECH_BV = 80;
    public static final int E_TERM = 90;
    public static final int POWER_CAST_ZITZMANN = 91;
    public static final int REMMERS = 92;
    public static final int BUENTING = 100;
    public static final int GROSSMARKT_HAMBURG = 101;
    public static final int ENVIDATEC = 1000;
    public static final int VITERRA = 2000;
    
    /**
     * Shared cache filled on the first call to list(); null means it has not been built yet.
     */
    static ArrayList<Customer> list = null;

    String name = null;
    int customerID = 0;

    public Customer(int id, String name) {
        this.customerID = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCustomerID() {
        return customerID;
    }

    public void setCustomerID(int customerID) {
        this.customerID = customerID;
    }

    /**
     * Builds and sorts the registry only on the first call; later calls return the same list
     * without rebuilding or resorting it.
     */
    public static ArrayList<Customer> list() {
        if (list == null) {
            list = new ArrayList<Customer>();
            list.add(new Customer(Customer.DEFAULT, "Musterhaus"));
            list.add(new Customer(Customer.ABS_SAVETY, "Kunde Adler"));
            list.add(new Customer(Customer.ALUNNA, "Kunde Birke"));
            list.add(new Customer(Customer.BRES, "Kunde Dachs"));
            list.add(new Customer(Customer.CLAUDIUS_HOEFE, "Kunde Eiche"));
            list.add(new Customer(Customer.CYNOX, "Kunde Falke"));

            list.add(new Customer(Customer.CEC, "Kunde Gans"));
            list.add(new Customer(Customer.ENVIDATEC, "Kunde Hirsch"));
            list.add(new Customer(Customer.EADS, "Kunde Igel"));
            list.add(new Customer(Customer.EWE, "Kunde Kranich"));
            list.add(new Customer(Customer.EWE_TEL, "Kunde Luchs"));
            list.add(new Customer(Customer.E_TERM, "Kunde Marder"));
            list.add(new Customer(Customer.FACILIMESSTEC, "Kunde Nerz"));
            list.add(new Customer(Customer.BUENTING, "Kunde Otter"));
            list.add(new Customer(Customer.GROSSMARKT_HAMBURG, "Kunde Pappel"));
            list.add(new Customer(Customer.HEINRICH_WOLF_GMBH, "Kunde Rabe"));
            list.add(new Customer(Customer.PRAGMATECH_BV, "Kunde Reh"));
            list.add(new Customer(Customer.PROENERGY, "Kunde Schwan"));
            list.add(new Customer(Customer.SALLER, "Kunde Specht"));
            list.add(new Customer(Customer.SITECH, "Kunde Tanne"));
            list.add(new Customer(Customer.THI, "Kunde Ulme"));
            list.add(new Customer(Customer.OVE, "Kunde Wachtel"));
            list.add(new Customer(Customer.RED_KILOWATT, "Kunde Weide"));
            list.add(new Customer(Customer.MESSE_KARLSRUHE, "Kunde Wiesel"));

            list.add(new Customer(Customer.POWER_CAST_ZITZMANN, "Kunde Zeisig"));
            list.add(new Customer(Customer.GERRESHEIMER, "Kunde Zeder"));
            list.add(new Customer(Customer.REMMERS, "Kunde Ahorn"));
            
            // Sorting replaces insertion order with alphabetical order by display name, and that
            // order also decides which entry get() falls back to.
            sortByName(list);
        }
        return list;
    }

    /**
     * Sorts the given list in place using String.compareTo on the names, which is case-sensitive
     * (upper case before lower case) and throws NullPointerException if any name is null.
     */
    public static synchronized void sortByName(ArrayList<Customer> list) {
        Comparator<Customer> myComparator = new Comparator<Customer>() {

            @Override
            public int compare(Customer o1, Customer o2) {
                int ret = o1.getName().compareTo(o2.getName());
                return ret;
            }
        };
        Collections.sort(list, myComparator);
    }

    /**
     * Linear search over list() that returns the first entry with a matching ID. An unknown ID
     * gets index 0 of the sorted list, which is the alphabetically first name ("Kunde Adler", ID
     * 56), not the entry with ID DEFAULT: "Musterhaus" sorts after every "Kunde" name because 'K'
     * < 'M'. It never returns null.
     */
    public static Customer get(int customerID) {
        Customer customer = null;

        for (Customer c : list()) {
            if (c.getCustomerID() == customerID) {
                customer = c;
                break;
            }
        }
        if (customer == null) {
            customer = list().get(0);
        }
        return customer;

    }

}
