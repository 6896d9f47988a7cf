package frontoffice.Database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Abgeleitete Listenklasse von ArrayList. Die Klasse bietet die M&ouml;glichkeit \u00c4nderungen des Objektinhaltes
 * zu persistieren.
 *
 * @param <E> Ableitung von DBObject
 */
public class DBObjectList<E extends DBObject> extends ArrayList<E> implements IFStateListener {
    private static final long serialVersionUID = -4216012801275016468L;
    List<IFListListener> listeners = null;
    public boolean testFlag = false;

    private String name = null;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Konstruktor
     */
    public DBObjectList() {
        super();
    }

    /**
     * Konstruktor
     * @param initialCapacity
     */
    public DBObjectList(int initialCapacity) {
        super(initialCapacity);
    }

    public DBObjectList(Collection<? extends E> list) {
        super(list);
    }

    public DBObjectList(DBObjectList<? extends E> list) {
        super(list);
    }

    public void addChangeListener(IFListListener listener) {
        // Created lazily and reset to null when the last listener leaves, so every mutator can
        // skip event building with a single null check.
        if (listeners == null) {
            listeners = Collections.synchronizedList(new ArrayList<IFListListener>());
        }
        listeners.add(listener);
    }

    public void removeChangeListener(IFListListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                listeners = null;
            }
        }
    }

    /**
     * Objekte auf der Datenbank speichern
     *
     * @throws Exception
     */
    public synchronized void storealt() throws Exception {
        int i = size();
        DBObject obj = null;
        while ((i) > 0) {
            obj = get(size() - i);
            obj.store();
            i--;
        }
    }

    /**
     * Objekte auf der Datenbank speichern
     *
     * @throws Exception
     */
    public synchronized void store() throws Exception {
        int i = size();
        DBObject obj = null;
        // Walks backwards and rechecks the bound on each step, because storing an element can call
        // objStored, which removes it and shrinks the list. With 5 elements where the one at index
        // 3 is removed, index 2 is still valid next.
        while ((i) > 0) {
            i--;
            if (i < size()) {
                obj = get(i);
                obj.store();
            }
        }
    }

    /**
     * Objekt an einer bestimmten Position in die Liste einf&uuml;gen
     *
     * @param index
     * @param obj
     */
    public void add(int index, E obj) {
        // An object already in the list is not inserted again, yet it is still registered as state
        // source and listeners still receive an add event for this index.
        if (!contains(obj)) {
            super.add(index, obj);
        }
        obj.addStateListener(this);
        if (listeners != null) {
            Iterator<IFListListener> iter = listeners.iterator();
            ListEvent e = new ListEvent(this, 1, index, obj);
            while (iter.hasNext()) {
                IFListListener listener = iter.next();
                listener.itemAdded(e);
            }
        }
    }

    /**
     * DBObjekt in die Liste einf&uuml;gen ohne spezielle Listener
     *
     * @param element
     * @return true, falls das Objekt zur Liste hinzugef&uuml;gt werden konnte
     */
    public boolean addExpress(E element) {
        // Skips the state listener registration, so objStored never removes this element after a
        // store.
        return super.add(element);
    }

    /**
     * Objekt der Liste hinzuf&uuml;gen
     *
     * @param obj
     */
    public boolean add(E obj) {
        boolean isAdded = super.add(obj);
        if (isAdded) {
            obj.addStateListener(this);
        }
        return isAdded;
    }

    /**
     * F&uuml;gt falls nicht vorhanden das Objekt in die Liste ein.
     *
     * @param obj
     */
    public boolean addDistinct(E obj) {
        // Captured before adding, so the event reports the position the new element ends up at.
        int index = size();
        boolean isAdded = false;
        if (!contains(obj)) {
            isAdded = super.add(obj);
        }
        if (isAdded) {
            obj.addStateListener(this);
            if (listeners != null) {
                Iterator<IFListListener> iter = listeners.iterator();
                ListEvent e = new ListEvent(this, 1, index, obj);
                while (iter.hasNext()) {
                    IFListListener listener = iter.next();
                    listener.itemAdded(e);
                }
            }
        }
        return isAdded;
    }

    /**
     * Entferne an der angegebenen Position ein Objekt
     *
     * @param index
     * @return das gel&ouml;schte Objekt
     */
    public E remove(int index) {
        E element = super.remove(index);
        if (listeners != null) {
            Iterator<IFListListener> iter = listeners.iterator();
            ListEvent e = new ListEvent(this, 2, index,
                    element);
            while (iter.hasNext()) {
                IFListListener listener = iter.next();
                listener.itemRemoved(e);
            }
        }
        return element;
    }

    /**
     * Entferne das gegebene Objekt
     *
     * @param element
     */
    public boolean remove(Object element) {
        boolean isRemoved = false;
        int index = super.indexOf(element);

        if (index != -1) {
            // Routed through remove(int) so listeners get the remove event with the old position.
            remove(index);
            isRemoved = true;
        }
        return isRemoved;
    }

    /**
     * Ersetze das Objekt an Position Index durch das gegebene Objekt
     *
     * @param index
     * @param obj
     * @return das ersetzte Objekt
     */
    public E set(int index, E obj) {
        // Listeners are notified through itemAdded with type 3, and the event carries the replaced
        // object, not the new one.
        E replacedObj = super.set(index, obj);
        if (listeners != null) {
            Iterator<IFListListener> iter = listeners.iterator();
            ListEvent e = new ListEvent(this, 3, index,
                    replacedObj);
            while (iter.hasNext()) {
                IFListListener listener = iter.next();
                listener.itemAdded(e);
            }
        }
        return replacedObj;
    }

    /**
     * Objekte einer Liste hinzuf&uuml;gen
     *
     * @param list
     */
    public boolean addAll(Collection<? extends E> list) {
        // One event is fired for the whole collection, with the start index of the first appended
        // element. The added elements get no state listener.
        int index = size();
        boolean isAdded = super.addAll(list);
        if (isAdded && listeners != null) {
            Iterator<IFListListener> iter = listeners.iterator();
            ListEvent e = new ListEvent(this, 1, index,
                    list);
            while (iter.hasNext()) {
                IFListListener listener = iter.next();
                listener.itemAdded(e);
            }
        }
        return isAdded;
    }

    /**
     * Objekte einer Liste hinzuf&uuml;gen, falls diese noch nicht enthalten ist
     *
     * @param list
     */
    public void addAllDistinct(DBObjectList<? extends E> list) {
        for (E o : list) {
            if (!contains(o)) {
                // Goes through add(E), so no list events are fired.
                add(o);
            }
        }
    }

    /**
     * F&uuml;gt nur die ge&auml;nderten Objekte der Liste hinzu
     *
     * @param list
     */
    public void addDirty(DBObjectList<? extends E> list) {
        if (list != null) {
            for (E o : list) {
                if (o.isDirty()) {
                    add(o);
                }
            }
        }
    }

    /**
     * Walks backwards because removing unsaved objects shrinks the list. Saved objects are only
     * marked for deletion, store() then deletes them, and clear() empties whatever remains.
     */
    public void removeAll() throws Exception {
        DBObject obj = null;
        int i = size();
        while ((i) > 0) {
            i--;
            obj = get(i);
            if (!obj.exists()) {
                remove(obj);
            } else {
                obj.deleteOnStore();
            }
        }
        store();
        super.clear();
    }

    /*
     * (non-Javadoc)
     *
     * @see frontoffice.Database.IFStateListener#stateChanged(frontoffice.Database.StateEvent)
     */
    public void stateChanged(StateEvent e) {
    }

    /*
     * (non-Javadoc)
     *
     * @see frontoffice.Database.IFStateListener#objStored(frontoffice.Database.StateEvent)
     */
    public void objStored(StateEvent e) {
        // Called after an element was stored; elements no longer valid are dropped from the list.
        DBObject obj = (DBObject) e.getSource();
        if (!obj.isValid()) {
            remove(obj);
        }
    }

    public boolean inList(DBObject obj) {
        boolean ret = false;
        Iterator<E> it = iterator();
        DBObject o = null;
        while (it.hasNext() && !ret) {
            o = it.next();
            if (obj.equals(o)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * An element whose name is null counts as a match, so it is returned for any requested name.
     * Returns null if nothing matches or the list is empty.
     */
    public DBObject getByName(String name) {
        Iterator<E> it = iterator();
        DBObject o = null;
        while (it.hasNext() && o == null) {
            o = it.next();
            if (o.getName() != null) {
                if (!o.getName().equals(name)) {
                    o = null;
                }
            }
        }
        return o;
    }

    /**
     * F&uuml;gt die Objekte ohne Listener der Liste hinzu
     *
     * @param list
     */
    public void addSub(Collection<? extends E> list) {
        // Adds without state listener registration and without list events; a null argument is
        // ignored.
        if (list != null) {
            super.addAll(list);
        }
    }

    public void addSub(E obj) {
        if (obj != null) {
            super.add(obj);
        }
    }
}
