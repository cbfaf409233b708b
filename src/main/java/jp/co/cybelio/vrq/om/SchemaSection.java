package jp.co.cybelio.vrq.om;

import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeSet;

/**
 * パラメータファイル([SCHEMA]セクション)
 */
public class SchemaSection implements Serializable, Cloneable, Section {
    /**
     * Maps a schema name to "0" (hidden) or "1" (visible). Hashtable rejects null keys and values
     * with NullPointerException.
     */
    private static final long serialVersionUID = 88378180810916615L;

    // クラスの定数 //
    public static final String SECTION_TITLE = "[SCHEMA]"; //$NON-NLS-1$
    public static final String SCHEMA_UNVISIBLE = "0"; //$NON-NLS-1$
    public static final String SCHEMA_VISIBLE = "1"; //$NON-NLS-1$

    // 属性 //
    private Hashtable schemaTable; // 属性「Schema」

    /**
     * コンストラクタ
     */
    public SchemaSection() {
        schemaTable = new Hashtable();
    }

    /**
     * スキーマ名に対応する値を取得します
     * @param schema スキーマ名
     * @return 値
     */
    public /* nullable */String get(/* nullable */String schema) {
        // Returning early for null avoids the NullPointerException that Hashtable.get throws on a
        // null key.
        if (schema == null)
            return null;

        Object retObj = schemaTable.get(schema);
        if (retObj == null)
            return null;

        String ret = retObj.toString();
        // Any stored text other than "0" or "1" is read as visible.
        if (!ret.equals(SCHEMA_VISIBLE) && !ret.equals(SCHEMA_UNVISIBLE))
            return SCHEMA_VISIBLE;

        return ret;
    }

    /**
     * スキーマが登録されているか否かを返します
     * @return 空の場合はtrue、スキーマ登録されている場合falseを返します。
     */
    public boolean isEmpty() {
        return schemaTable.isEmpty();
    }

    /**
     * 登録されているスキーマ名の列挙を取得します
     * @return スキーマの列挙
     */
    public Enumeration getSchemas() {
        return schemaTable.keys();
    }

    /**
     * スキーマの表示・非表示を登録します
     * @param schema スキーマ名
     * @param visible trueの場合表示、falseの場合非表示となります
     * @return 以前の値
     */
    public /* nullable */String setVisible(/* nullable */String schema, boolean visible) {
        Object ret = null;

        // A null schema makes Hashtable.put throw NullPointerException.
        if (visible)
            ret = schemaTable.put(schema, SCHEMA_VISIBLE);
        else
            ret = schemaTable.put(schema, SCHEMA_UNVISIBLE);

        if (ret == null)
            return null;

        return ret.toString();
    }

    /**
     * スキーマが表示か否かを返します
     * @param schema スキーマ名
     * @return 非表示の場合false、それ以外の場合true
     */
    public boolean isVisible(String schema) {
        String str = get(schema);
        // A schema that is not registered counts as visible. Only "0" hides a schema.
        if (str == null)
            return true;

        if (str.equals(SCHEMA_UNVISIBLE))
            return false;

        return true;
    }

    /**
     * スキーマ名をリストから削除します
     * @param schema スキーマ名
     * @return 削除されたスキーマ名に対応する表示・非表示を表す値
     */
    public /* nullable */ String remove(/* nullable */ String schema) {
        // A null schema makes Hashtable.remove throw NullPointerException.
        Object ret = schemaTable.remove(schema);
        if (ret == null)
            return null;

        return ret.toString();
    }

    /* (non-Javadoc)
     * @see jp.co.cybelio.vrq.om.Section#getSectionType()
     */
    public int getSectionType() {
        return TYPE_SCHEMA;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    @SuppressWarnings("boxing")
    public int hashCode() {
        StringBuffer sb = new StringBuffer();

        // Keys and values are concatenated in key order, whatever order they were put in, each
        // ended by a line break. For example, {A=1} gives "A\n1\n".
        Enumeration enu = Collections.enumeration(new TreeSet(schemaTable.keySet()));
        while (enu.hasMoreElements()) {
            String key = enu.nextElement().toString();
            sb.append(key).append('\n');
            sb.append(schemaTable.get(key)).append('\n');
        }

        return sb.toString().hashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        if (!(obj instanceof SchemaSection))
            return false;

        SchemaSection ss = (SchemaSection) obj;
        // toString is the class name plus the hex hash code, so equality here amounts to equal
        // hash codes.
        String str = ss.toString();

        if (str == null) {
            if (this.toString() != null)
                return false;
        } else {
            if (!this.toString().equals(str))
                return false;
        }
        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        SchemaSection ss = (SchemaSection) super.clone();

        // Clone Objects //
        ss.schemaTable = new Hashtable();

        // Filling a new table means visibility changes on the clone do not affect this section.
        // Values are copied as strings.
        Enumeration enu = schemaTable.keys();
        while (enu.hasMoreElements()) {
            String key = enu.nextElement().toString();
            String value = schemaTable.get(key).toString();

            ss.schemaTable.put(key, value);
        }

        return ss;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(getClass().getName());
        sb.append("@"); //$NON-NLS-1$
        sb.append(Integer.toHexString(hashCode()));

        return sb.toString();
    }
}
