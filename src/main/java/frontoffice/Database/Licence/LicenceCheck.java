/*
 * Turns the installation's stored licence into customer and feature flags for the rest of the
 * program. A LicenceObject is loaded either from licence row 1 through DBLicence or from a file
 * holding a serialized LicenceObject, and init() then copies its values into fields, falling back
 * to demo defaults when nothing could be read. A process-wide default instance is created lazily
 * by getDefault() and rebuilt by reload(), while change() writes a new licence file into the
 * database and refreshes this instance in place. The boolean helpers compare the copied customer
 * and type IDs against the Customer and FOType constants.
 */
package frontoffice.Database.Licence;

import frontoffice.Database.DBCallCenter;
import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;
import frontoffice.Database.Security.DBUser;
import frontoffice.Database.Toolbox;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Date;

public class LicenceCheck {

    LicenceObject licenceObject = null;

    // ErrorType

    public static int OK = 0;
    public static int INVALID = 1;
    /**
     * Shared default instance. getDefault(host, ...) leaves it null when no factory can be
     * obtained, so the next call tries again.
     */
    static LicenceCheck defaultLicenceCheck = null;

    /**
     * init() sets this to INVALID when no licence object is available.
     */
    int errorType = OK;

    /**
     * init() overwrites this with the program jar's modification date when the jar exists. Because
     * the field is static, every instance shares the last value written.
     */
    public static String VERSION = "08.06.2020";

    private int channelCount = 0;
    private Date validTill = null;
    private int customerID = 0;
    private boolean webActive = false;
    private boolean isDemo = false;
    private int foTypeID = 0;
    private String contractNr = "";

    String name = "";
    String description = "";

    String ort = null;
    String strasse = null;
    String firma = null;

    DBFactory factory = null;

    /**
     * Singleton call to get the static default licence
     */
    public static LicenceCheck getDefault(String host, String instance, String user, String password) {
        // Builds the instance only on the first call; the factory's connections are closed once
        // the constructor has copied the licence into fields.
        if (defaultLicenceCheck == null) {
            try {
                DBFactory factory = DBCallCenter.getCenter(host, instance, user, password).getDefault();
                if (factory != null) {
                    defaultLicenceCheck = new LicenceCheck(factory);
                    factory.closeAllConnections();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultLicenceCheck;
    }

    /**
     * Singleton call to get the static default licence
     */
    public static LicenceCheck getDefault(DBFactory factory) {
        // Unlike the overload above, this leaves the factory's connections open, and the factory
        // is used only when no default exists yet.
        if (defaultLicenceCheck == null) {
            defaultLicenceCheck = new LicenceCheck(factory);
        }
        return defaultLicenceCheck;
    }

    /**
     * Builds a separate instance that does not replace the shared default.
     */
    public static LicenceCheck getFromFile(File licenceFile) {
        LicenceCheck licenceCheck = new LicenceCheck(licenceFile);

        return licenceCheck;
    }

    private LicenceCheck(File licenceFile) {
        try {
            if (licenceFile != null && licenceFile.exists()) {
                // Reads a LicenceObject written with Java serialization. A missing file or a
                // failed read leaves licenceObject null, so init() applies the demo defaults and
                // INVALID.
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(licenceFile));
                licenceObject = (LicenceObject) in.readObject();
                in.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        init();
    }

    private LicenceCheck(DBFactory factory) {
        this.factory = factory;
        // Any exception while fetching row 1 or deserializing it is printed and leaves
        // licenceObject null.
        try {
            DBLicence dbLicence = DBLicence.get(factory);
            licenceObject = dbLicence.getLicenceObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        init();
    }

    /**
     * Resets the demo defaults (40 channels, customer 0, web off, demo on, name "Demo"), then
     * overwrites every field from licenceObject when one is present. Fields such as description,
     * validTill and foTypeID are not reset, so a later init() without a licence object keeps their
     * earlier values.
     */
    public void init() {

        // defaults
        channelCount = 40;
        customerID = 0;
        webActive = false;
        isDemo = true;
        name = "Demo";

        if (licenceObject != null) {
            name = licenceObject.getName();
            description = licenceObject.getDescription();
            contractNr = licenceObject.getContractNr();
            validTill = licenceObject.getValidTill();
            foTypeID = licenceObject.getFOTypeID();
            customerID = licenceObject.getCustomerID();
            webActive = licenceObject.isWebActive();
            isDemo = licenceObject.isDemo();
            channelCount = licenceObject.getChannelCount();
            ort = licenceObject.getOrt();
            strasse = licenceObject.getStrasse();
            firma = licenceObject.getFirma();

        } else {
            errorType = INVALID;

        }

        // A relative path, so it resolves against the process working directory.
        File f = new File("frontoffice.jar");
        if (f.exists()) {
            VERSION = Toolbox.getTimeString("dd.MM.yyyy", f.lastModified());
        }
    }

    public String getVersion() {
        return VERSION;
    }

    public Date getValidTill() {
        return validTill;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getCustomerID() {
        return customerID;
    }

    public String nvl(String t) {
        if (t == null) return "";
        return t;
    }

    public boolean isWebActive() {
        return webActive;
    }

    public boolean isDemo() {
        return isDemo;
    }

    public int getErrorType() {
        return errorType;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Replaces the data of licence row 1 with the file's bytes and stores it, then reloads from
     * the database, so licenceObject reflects what was saved before init() runs again. A failure
     * before the store completes skips the reload and leaves this instance unchanged.
     */
    public void change(DBFactory factory, File file) {
        DBLicence l;
        try {
            l = DBLicence.get(factory);
            l.setLicenceData(file);
            l.store();
            // default licence reload
            try {
                DBLicence dbLicence = DBLicence.get(factory);
                licenceObject = dbLicence.getLicenceObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
            init();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Discards the shared instance and builds a new one from factory, so later getDefault() calls
     * see freshly loaded values.
     */
    public static LicenceCheck reload(DBFactory factory) {
        defaultLicenceCheck = null;
        return getDefault(factory);
    }

    public int getFOTypeID() {
        return foTypeID;
    }

    public void setFOTypeID(int foTypeID) {
        this.foTypeID = foTypeID;
    }

    public String getContractNr() {
        return contractNr;
    }

    public void setContractNr(String contractNr) {
        this.contractNr = contractNr;
    }

    /**
     * This check and the next three return true for every licence.
     */
    public boolean measureActive() {

        boolean ret = true;

        return ret;
    }

    public boolean clearingActive() {

        boolean ret = true;

        return ret;
    }

    public boolean meterActive() {

        boolean ret = true;

        return ret;
    }

    public boolean addressActive() {

        boolean ret = true;

        return ret;
    }

    /**
     * Checks the user's path rather than the licence, lowercasing it so the substring match
     * ignores case.
     */
    public boolean isProEnergy(DBUser user) {
        if (user.getPath().toLowerCase().indexOf("proenergy") >= 0) {
            return true;
        }

        return false;
    }

    public boolean isProEnergy() {
        if (getCustomerID() == Customer.PROENERGY) return true;
        return false;
    }

    public boolean isViterra() {
        if (getCustomerID() == Customer.VITERRA) return true;
        return false;
    }

    public boolean isEWE() {
        // True when the customer ID matches or when the licence name contains the searched
        // literal; the name match is case-sensitive.
        boolean ret = (getCustomerID() == Customer.EWE) || (getName().indexOf("EWE") >= 0);
        return ret;
    }

    public boolean isTHI() {
        if (getCustomerID() == Customer.THI) return true;
        return false;
    }

    public boolean isEWETel() {
        if (getCustomerID() == Customer.EWE_TEL) return true;
        return false;
    }

    public boolean isEnvidatec() {
        if (getCustomerID() == Customer.ENVIDATEC) return true;
        return false;
    }

    public boolean isGerresheimer() {
        if (getCustomerID() == Customer.GERRESHEIMER) return true;
        return false;
    }

    /**
     * Demo licences count as test licences, so this is true when no licence object was loaded.
     */
    public boolean isTestLicence() {
        return isDemo();
    }

    /**
     * True for every product type except TYPE_ENERGY_CONSULTING, including type 0, which is in
     * place until a licence sets the type.
     */
    public boolean isAutomaticJobActive() {
        if (getFOTypeID() != FOType.TYPE_ENERGY_CONSULTING) return true;
        return false;
    }

    /**
     * Two customer IDs get their own title; every other licence, including the demo licence, gets
     * the default title.
     */
    public String getProgramName() {

        if (isEnvidatec()) return "My-JEVisLocal";
        if (isTHI()) return "FrontOffice THI-TR";
        return "FrontOffice";
    }

    public boolean isLightVersion() {
        if (getFOTypeID() == FOType.TYPE_ENMS_LIGHT) return true;
        return false;
    }

    /**
     * Manual test entry point: loads the default licence from a local database and prints the demo
     * flag and the expiry date.
     */
    public static void main(String[] args) {
        LicenceCheck check = null;
        try {
            check = LicenceCheck.getDefault("localhost", "webdb", "web", "password");

            Debug.println("D:" + check.isDemo());
            Debug.println("T:" + check.getValidTill());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getOrt() {
        return ort;
    }

    public void setOrt(String ort) {
        this.ort = ort;
    }

    public String getStrasse() {
        return strasse;
    }

    public void setStrasse(String strasse) {
        this.strasse = strasse;
    }

    public String getFirma() {
        return firma;
    }

    public void setFirma(String firma) {
        this.firma = firma;
    }

    public LicenceObject getLicenceObject() {
        return licenceObject;
    }

}
