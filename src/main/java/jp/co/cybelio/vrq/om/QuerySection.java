package jp.co.cybelio.vrq.om;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * パラメータファイル([QUERY]セクション)
 */
public class QuerySection implements Serializable, Cloneable, Section {

    // クラスの定数 //
    private static final long serialVersionUID = 6235311478764883102L;
    /**
     * Holds QuerySubSection entries in order, plus the GROUP and DISTINCT values. Entries are
     * never null because both add methods refuse null.
     */
    public static final String SECTION_TITLE = "[QUERY]"; //$NON-NLS-1$
    public static final String KEY_COUNT = "COUNT"; //$NON-NLS-1$
    public static final String KEY_GROUP = "GROUP"; //$NON-NLS-1$
    public static final String KEY_DISTINCT = "DISTINCT"; //$NON-NLS-1$

    public static final int GROUP_OFF = 0;
    /**
     * setGroup keeps only 0 or 1. Any other value, e.g. 2, resets GROUP to GROUP_OFF.
     */
    public static final int GROUP_ON = 1;

    /** 属性「DISTINCT」に指定される値。 */
    public static final String VALUE_DISTINCT_ON = "ON"; //$NON-NLS-1$

    // 属性 //
    private ArrayList subSections; // 属性「QuerySubSectionコレクション」
    private int group; // 属性「GROUP」値
    private boolean distinct; // 属性「DISTINCT」値

    /**
     * コンストラクタ
     */
    public QuerySection() {
        subSections = new ArrayList();
        // initialize //
        this.group = GROUP_OFF;
        this.distinct = false;
    }

    /**
     * 属性「COL」の個数を取得します。
     * @return int 属性「COL」の個数
     */
    public int getCount() {
        return subSections.size();
    }

    /**
     * QuerySubSectionのイテレータを取得します。
     * @return QuerySubSectionのイテレータ
     */
    public Iterator iterator() {
        return subSections.iterator();
    }


    public void clear() {
        subSections.clear();
    }

    /**
     * 属性「COL」を追加します。
     * @param qss 属性「COL」の値
     * @return boolean 追加に成功する場合true。ただし、追加できない場合があります。
     * @see ArrayList#add(Object)
     */
    public boolean add(/* nullable */QuerySubSection qss) {
        if (qss == null)
            return false;

        // Neither add method checks for duplicates, so the same entry may appear twice.
        return subSections.add(qss);
    }

    /**
     * 属性「COL」を追加します。
     * @param index インデックス
     * @param qss 属性「COL」の値
     * @return boolean 追加に成功する場合true。ただし、追加できない場合があります。
     * @see ArrayList#add(int, Object)
     */
    public boolean add(int index, /* nullable */QuerySubSection qss) {
        if (qss == null)
            return false;

        int size = subSections.size();
        // An index equal to size appends. An index outside 0..size returns false instead of
        // throwing.
        if (index < 0 || size < index)
            return false;

        subSections.add(index, qss);

        return true;
    }

    /**
     * 属性「COL」の値を削除します。
     * @param index インデックス
     * @return 削除された属性「COL」の値
     * @see ArrayList#remove(int)
     */
    /* nullable */
    public Object remove(int index) {
        // An out-of-range index throws IndexOutOfBoundsException from ArrayList.
        return subSections.remove(index);
    }

    /**
     * 属性「COL」の値を取得します。
     * @param index インデックス
     * @return 属性「COL」の値
     */
    /* nullable */
    public QuerySubSection get(int index) {
        return (QuerySubSection) subSections.get(index);
    }

    /**
     * 属性「GROUP」の値を取得します。
     * @return int 属性「GROUP」の値
     */
    public int getGroup() {
        return group;
    }

    /**
     * 属性「GROUP」の値を設定します。
     * @param group 属性「GROUP」の値
     */
    public void setGroup(int group) {
        if (group == GROUP_OFF || group == GROUP_ON)
            this.group = group;
        else
            this.group = GROUP_OFF;
    }


    /**
     * 属性「DISTINCT」の値を取得します。
     * @return boolean 属性「DISTINCT」の値
     */
    public boolean isDistinct() {
        return distinct;
    }

    /**
     * 属性「DISTINCT」の値を設定します。
     * @param distinct 属性「DISTINCT」の値
     */
    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    /* (non-Javadoc)
     * @see jp.co.cybelio.vrq.om.Section#getSectionType()
     */
    public int getSectionType() {
        return TYPE_QUERY;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        StringBuffer sb = new StringBuffer();

        Iterator it = iterator();
        while(it.hasNext())
        {
            QuerySubSection qss = (QuerySubSection)it.next();
            sb.append(qss.hashCode()).append('\n');
        }
        // Count, group and distinct follow the entry hashes, so changing GROUP or DISTINCT alone
        // changes the hash. Each value is ended by a line break: entry hashes 12 and 34 with group
        // 1 and distinct true give "12\n34\n2\n1\ntrue\n".
        sb.append(this.getCount()).append('\n');
        sb.append(this.group).append('\n');
        sb.append(this.distinct).append('\n');

        return sb.toString().hashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        if (!(obj instanceof QuerySection))
            return false;

        QuerySection qs = (QuerySection) obj;
        // toString is the class name plus the hex hash code, so equality here amounts to equal
        // hash codes.
        String str = qs.toString();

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
        QuerySection qs = (QuerySection) super.clone();

        // Clone Objects //
        qs.subSections = new ArrayList();
        Iterator it = iterator();
        while(it.hasNext())
        {
            QuerySubSection qss = (QuerySubSection)it.next();
            // Each entry is cloned into a fresh list, so edits to the clone's columns do not reach
            // this section.
            qs.add((QuerySubSection)qss.clone());
        }

        // super.clone has already copied these two values, and assigning them again has the same
        // effect.
        qs.group = this.group;
        qs.distinct = this.distinct;

        return qs;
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
