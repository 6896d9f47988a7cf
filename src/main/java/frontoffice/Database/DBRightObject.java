package frontoffice.Database;

import frontoffice.Database.Security.DBGroup;
import frontoffice.Database.Security.DBProperty;
import frontoffice.Database.Security.DBUser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.Iterator;

/**
 *  DBRightObject-Klasse erweitert die DBObject-Klasse um Methoden zur &Uuml;berpr&uuml;fung von Leserechten
 *  und Schreibrechten. Diese Klasse wird abgeleitet von Klassen die zus&auml;tzlich auf solche Rechte
 *  &uuml;berpr&uuml;ft werden sollen.
 */
public abstract class DBRightObject extends DBObject {

    /**
     * Der Benutzer dem das Objekt u.U. geh&ouml;rt
     */
    protected DBUser owner = null;

    /**
     * Flag ob das Objekt gelesen werden darf
     */
    private boolean read = false;
    /**
     * Flag ob das Objekt verändert werden darf
     */
    private boolean write = false;

    /**
     * Set only at the end of a successful initRight, so a failed evaluation is retried on the next
     * canRead or canWrite call.
     */
    private boolean initOK = false;

    /**
     * Erzeugt ein neues DBRightObject
     *
     * @throws Exception
     */
    public DBRightObject(DBFactory f) throws Exception {
        super(f);
    }

    public boolean canReadName() {
        return false;
    }

    /**
     * Gibt das Objekt des Besitzers zur&uuml;ck
     *
     * @return DBUser
     */
    public DBUser getOwner() {
        // A dbUserID of 0 means no owner is stored yet. Lookup failures are printed and null is
        // returned.
        if (owner == null) {
            try {
                if (dbUserID == 0) {
                    findNewOwner();
                } else {
                    owner = DBUser.get(getDBFactory(), dbUserID);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return owner;
    }

    /**
     * Findet einen neuen Besitzer unter den vorhandenen DBUsern
     *
     * @throws Exception
     */
    public void findNewOwner() throws Exception {
        // A saved object gets the factory's default user, an unsaved one the user of the factory
        // session.
        DBUser currentUser = getDBFactory().getDefaultUser();
        if (exists()) {
            owner = currentUser;
            dbUserID = owner.getID();
        } else {
            owner = getDBFactory().getDBUser();
            dbUserID = getDBFactory().getDBUser().getid();
        }
    }

    /**
     * Setzt einen neuen Besitzer des Objekts
     *
     * @param dbUser
     */
    public void setOwner(DBUser dbUser) {
        // Marks the object dirty before the change; a null user stores 0 as owner id.
        setDirty();
        owner = dbUser;
        if (dbUser != null) {
            dbUserID = dbUser.getID();
        } else {
            dbUserID = 0;
        }
    }

    /**
     * Liste der Benutzer, die auf das Objekt berechtigt sind
     *
     * @return DBObjectList<DBUser>
     * @throws Exception
     */
    public DBObjectList<DBUser> alowedUsers() throws Exception {
        return DBUser.getAll(this);
    }

    /**
     * Mit addUser werden weitere Rechte vergeben. Es kann neben dem Besitzer, ein weiterer Benutzer angegeben
     * werden, der das Objekt ebenfalls sehen kann. Ist der Benutzer bereits berechtigt, wird null zur&uuml;ckgegeben.
     *
     * @param user
     * @throws Exception
     */
    public DBProperty addUser(DBUser user) throws Exception {
        // Returns null when the user is already among the allowed users; otherwise a new property
        // links the user to this object.
        DBProperty d = null;
        boolean ok = true;
        Iterator<DBUser> it = alowedUsers().iterator();
        DBUser u = null;
        while (it.hasNext() && ok) {
            u = it.next();
            if (u.equals(user)) {
                ok = false;
            }
        }
        if (ok) {
            d = user.createDBProperty(this);
        }
        return d;
    }

    /**
     * removeUser l&ouml;scht die Beziehung eines anderen Users zu diesem Objekt.
     *
     * @param user
     * @throws Exception
     */
    public void removeUser(DBUser user) throws Exception {
        // Does nothing if no property links the user to this object.
        DBProperty d = user.getDBProperty(this);
        if (d != null) {
            d.forceDelete();
        }
    }

    /**
     * Gibt true zur&uuml;ck falls die Leserechte des Objekts gesetzt sind
     *
     * @return boolean
     */
    public boolean canRead() {
        if (!initOK) {
            try {
                initRight();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return read;
    }

    /**
     * Gibt true zur&uuml;ck falls die Schreibrechte des Objekts gesetzt sind
     *
     * @return boolean
     */
    public boolean canWrite() {
        if (!initOK) {
            try {
                initRight();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return write;
    }

    /*
     * (non-Javadoc)
     *
     * @see frontoffice.Database.DBObject#init(java.sql.ResultSet)
     */
    public void init(ResultSet rs) throws Exception {
        // The owner id column is read after the base fields.
        super.init(rs);
        dbUserID = rs.getLong("DBUserID");
    }

    /**
     * Ermittelt die Lese- und Schreibrechte des aktuellen Benutzers
     *
     * @throws Exception
     */
    public void initRight() throws Exception {
        DBUser currentUser = getDBFactory().getDBUser();
        // Both flags are reset first, so if an exception stops the evaluation, both rights stay
        // false.
        read = false;
        write = false;
        // No current user, id 0 or an object not yet on the database grants full rights.
        if ((currentUser == null) || (getid() == 0) || !this.exists()) {
            read = true;
            write = true;
        } else {
            if (currentUser.getDBGroup().getType() == DBGroup.ADMINISTRATOR) {
                read = true;
                write = true;
            } else if (currentUser.equals(getOwner())) {
                read = true;
                write = true;
            } else if ((currentUser.getDBGroup().getType() == DBGroup.USER) && currentUser.isMainUser() && currentUser.getDBGroup().userIsPartOf(getOwner())) {
                read = true;
                if (currentUser.getDBGroup().canWrite()) {
                    write = true;
                }
            } else if ((currentUser.getDBGroup().getType() == DBGroup.USER) && getOwner().isBequeath() && currentUser.getDBGroup().userIsPartOf(getOwner())) {
                read = true;
                if (currentUser.getDBGroup().canWrite()) {
                    write = true;
                }
            } else {
                // Without any of the above, only an explicit property for this user can grant read
                // or write.
                DBProperty d = currentUser.getDBProperty(this);
                if (d != null) {
                    if (!write && d.canWrite()) {
                        write = true;
                    }
                    if (!read && d.canRead()) {
                        read = true;
                    }
                }
            }
        }
        initOK = true;
    }

    /**
     * @param user
     * @return boolean
     * @throws Exception
     */
    public boolean canRead(DBUser user) throws Exception {
        // Unlike initRight, this has no main user branch and no full rights for unsaved objects.
        boolean read = false;
        if (user.getDBGroup().getType() == DBGroup.ADMINISTRATOR) {
            read = true;
        } else if (user.equals(getOwner())) {
            read = true;
        } else if ((user.getDBGroup().getType() == DBGroup.USER) && getOwner().isBequeath() && user.getDBGroup().userIsPartOf(getOwner())) {
            read = true;
        } else {
            DBProperty d = user.getDBProperty(this);
            if (d != null) {
                if (!write && d.canWrite()) {
                    read = true;
                }
                if (!read && d.canRead()) {
                    read = true;
                }
            }
        }
        return read;
    }

    /**
     * @param user
     * @return boolean
     * @throws Exception
     */
    public boolean canWrite(DBUser user) throws Exception {
        boolean write = false;
        if (user.getDBGroup().getType() == DBGroup.ADMINISTRATOR) {
            write = true;
        } else if (user.equals(getOwner())) {
            write = true;
        } else if ((user.getDBGroup().getType() == DBGroup.USER) && getOwner().isBequeath() && user.getDBGroup().userIsPartOf(getOwner())) {
            if (user.getDBGroup().canWrite()) {
                write = true;
            }
        } else {
            DBProperty d = user.getDBProperty(this);
            if (d != null) {
                if (!write && d.canWrite()) {
                    write = true;
                }
            }
        }
        return write;
    }

    /*
     * (non-Javadoc)
     *
     * @see frontoffice.Database.DBObject#delete()
     */
    public int delete() throws Exception {
        // Attached properties are deleted first; failures there are printed and do not stop
        // deleting the object.
        try {
            DBProperty.delete(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.delete();
    }

    /*
     * (non-Javadoc)
     *
     * @see frontoffice.Database.DBObject#copy(frontoffice.Database.DBObject, frontoffice.Database.DBFactory)
     */
    public DBObject copy(DBObject ret, DBFactory targetFactory) throws Exception {

        super.copy(ret, targetFactory);

        // Set after super.copy so the copy belongs to the target factory.
        ret.setDBFactory(targetFactory);

        // Copies only non-static, non-private fields declared in DBObject that hold a String, a
        // boxed number, a Boolean or a BigDecimal. Null values and other references keep what
        // super.copy left in ret.
        Field[] f = DBObject.class.getDeclaredFields();
        Object object = null;
        for (int i = 0; i < f.length; i++) {
            try {
                if (!Modifier.isStatic(f[i].getModifiers()) && !Modifier.isPrivate(f[i].getModifiers())) {
                    object = f[i].get(this);
                    if ((object instanceof String) || (object instanceof Integer) || (object instanceof Long) ||
                            (object instanceof Boolean) || (object instanceof BigDecimal) || (object instanceof Double) ||
                            (object instanceof Float)) {
                        f[i].set(ret, f[i].get(this));
                    }
                }
            } catch (IllegalAccessException ex) {
                Debug.p("EX:" + ex.getMessage());
            }
        }
        return ret;
    }

}
