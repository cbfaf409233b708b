/*
 * Hashtable that wraps String keys in Text before every lookup, insertion and removal, so keys
 * match by Text's equality rather than String's. keys() turns stored Text keys back into Strings
 * through a private Enumerator, and convert() builds on that to copy the contents into a plain
 * Hashtable keyed by Strings. Keys of other types pass through unchanged.
 */
package jp.co.cybelio.vrq.sql.util;

import java.util.Enumeration;
import java.util.Hashtable;

public class TextHashtable extends Hashtable {

    public TextHashtable() {
        super();
    }

    public TextHashtable(int initialCapacity) {
        super(initialCapacity);
    }

    public TextHashtable(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    /**
     * Only String keys are wrapped; a Text or any other object is passed on as is, so callers may
     * use either form.
     */
    public boolean containsKey(Object key) {
        if(key instanceof String)
            key = new Text(key);
        return super.containsKey(key);
    }

    public Object remove(Object key) {
        if(key instanceof String)
            key = new Text(key);
        return super.remove(key);
    }

    public Object get(Object key) {
        if(key instanceof String)
            key = new Text(key);
        return super.get(key);
    }

    public Object put(Object key, Object value) {
        if(key instanceof String)
            key = new Text(key);
        return super.put(key, value);
    }

    public Hashtable convert() {
        Hashtable rv=new Hashtable();
        // keys() already yields each key as a String, and get wraps it again to find its value, so
        // the copy holds the same pairs keyed by Strings.
        for(Enumeration e=keys();e.hasMoreElements();){
            Object key=e.nextElement();
            Object val=get(key);
            rv.put(key instanceof Text?key.toString():key,val);
        }
        return rv;
    }

    public Enumeration keys() {
        return new Enumerator(super.keys());
    }

    private static class Enumerator implements Enumeration {
        private Enumeration enu;
        public Enumerator(Enumeration obj){
            enu=obj;
        }
        public boolean hasMoreElements() {
            return enu.hasMoreElements();
        }
        public Object nextElement() {
            Object rv=enu.nextElement();
            if(rv instanceof Text) rv=rv.toString();
            return rv;
        }
    }

}
