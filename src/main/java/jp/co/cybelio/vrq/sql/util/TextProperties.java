/*
 * Properties table that wraps String keys in Text on get, put, containsKey and remove, so property
 * names match by Text's equality. getProperty reads through the overridden get and falls back to
 * the defaults. keys() and convert() turn stored Text keys back into Strings, and convert()
 * produces an ordinary Properties copy.
 */
package jp.co.cybelio.vrq.sql.util;

import java.util.Enumeration;
import java.util.Properties;

public class TextProperties extends Properties{

    public TextProperties(){
    }

    public TextProperties(Properties defaults){
        super(defaults);
    }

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

    public String getProperty(String key) {
        // A value that is missing or is not a String counts as absent, and only then are the
        // defaults asked with the same name; a key holding an Integer, for example, yields the
        // default's value or null.
        Object oval = get(key);
        String sval = (oval instanceof String)?(String)oval:null;
        return ((sval == null) && (defaults != null))?defaults.getProperty(key):sval;
    }

    public Properties convert() {
        Properties rv=new Properties();
        for(Enumeration e=keys();e.hasMoreElements();){
            Object key=e.nextElement();
            Object val=get(key);
            rv.put(key instanceof Text?key.toString():key,val);
        }
        return rv;
    }

    public Enumeration keys(){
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
