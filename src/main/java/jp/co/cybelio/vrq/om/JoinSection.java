package jp.co.cybelio.vrq.om;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * パラメータファイル([JOIN]セクション)
 */
public class JoinSection implements Serializable, Cloneable, Section {
    /**
     * Holds JoinSubSection entries in order. Both add methods refuse null, so the list never holds
     * null.
     */
    private static final long serialVersionUID = -4009115465575293882L;

    // クラスの定数 //
    public static final String SECTION_TITLE = "[JOIN]"; //$NON-NLS-1$
    public static final String KEY_COUNT = "COUNT"; //$NON-NLS-1$

    // 属性 //
    private ArrayList subSections; // 属性「JoinSubSectionコレクション」

    /**
     * コンストラクタ
     */
    public JoinSection() {
        subSections = new ArrayList();
    }

    /**
     * 属性「JOIN」の個数を取得します。
     * @return int 属性「JOIN」の個数
     */
    public int getCount() {
        return subSections.size();
    }

    /**
     * JoinSubSectionのイテレータを取得します。
     * @return JoinSubSectionのイテレータ
     */
    public Iterator iterator() {
        return subSections.iterator();
    }

    public void clear() {
        subSections.clear();
    }

    /**
     * 属性「JOIN」を追加します。
     * @param jss 属性「JOIN」の値
     * @return boolean 追加に成功する場合true。ただし、追加できない場合があります。
     * @see ArrayList#add(Object)
     */
    public boolean add(/* nullable */JoinSubSection jss) {
        if (jss == null)
            return false;

        // This overload appends without the duplicate check that the indexed add performs.
        return subSections.add(jss);
    }

    /**
     * 属性「JOIN」を追加します。
     * @param index インデックス
     * @param jss 属性「JOIN」の値
     * @return boolean 追加に成功する場合true。ただし、追加できない場合があります。
     * @see ArrayList#add(int, Object)
     */
    public boolean add(int index, /* nullable */JoinSubSection jss) {
        if (jss == null)
            return false;

        // A pair already stored in either direction is refused. With A-B stored, both A-B and B-A
        // return false. Kind is not compared.
        if (contains(jss))
            return false;


        int size = subSections.size();
        // An index equal to size appends. An index outside 0..size returns false instead of
        // throwing.
        if (index < 0 || size < index)
            return false;

        subSections.add(index, jss);

        return true;
    }

    /**
     * 属性「JOIN」の値を削除します。
     * @param index インデックス
     * @return 削除された属性「JOIN」の値
     * @see ArrayList#remove(int)
     */
    /* nullable */
    public Object remove(int index) {
        // An out-of-range index throws IndexOutOfBoundsException from ArrayList.
        return subSections.remove(index);
    }

    /**
     * 属性「JOIN」の値を取得します。
     * @param index インデックス
     * @return 属性「JOIN」の値
     */
    /* nullable */
    public JoinSubSection get(int index) {
        return (JoinSubSection) subSections.get(index);
    }

    /**
     * 値が重複しないようにします<br>
     * 現在は、左・右の値が逆だった場合も重複と判定していますが、もしかしたら重複の判定条件は
     * 「左、右の両方の値が一致」だけの方が良いかもしれません
     * @param jss 属性「JOIN」の値
     * @return 要素のうち少なくとも 1 つが左右が一致する要素と同じである場合 true、それ以外の場合は false
     */
    public boolean contains(/* nullable */JoinSubSection jss) {
        if(jss == null)
            return false;

        Iterator it = subSections.iterator();
        while(it.hasNext())
        {
            JoinSubSection child = (JoinSubSection) it.next();
            String left = child.getLeft();
            String right = child.getRight();

            // Stored entries never return null from getLeft or getRight, because their setters map
            // null to "".
            if(left.equals(jss.getLeft()) && right.equals(jss.getRight()))
                return true;

            if(left.equals(jss.getRight()) && right.equals(jss.getLeft()))
                return true;
        }

        return false;
    }


    /* (non-Javadoc)
     * @see jp.co.cybelio.vrq.om.Section#getSectionType()
     */
    public int getSectionType() {
        return TYPE_JOIN;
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
            JoinSubSection jss = (JoinSubSection) it.next();
            // The entry hashes are concatenated in list order, each ended by a line break, so the
            // same entries in another order usually give a different hash.
            sb.append(jss.hashCode()).append('\n');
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

        if (!(obj instanceof JoinSection))
            return false;

        JoinSection js = (JoinSection) obj;
        // toString is the class name plus the hex hash code, so equality here amounts to equal
        // hash codes.
        String str = js.toString();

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
        JoinSection js = (JoinSection) super.clone();

        // Clone Objects //
        js.subSections = new ArrayList();
        Iterator it = iterator();
        while(it.hasNext())
        {
            JoinSubSection jss = (JoinSubSection) it.next();
            // Each entry is cloned into the new list, so edits to the clone's entries do not reach
            // this section.
            js.add((JoinSubSection) jss.clone());
        }

        return js;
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
