package jp.co.cybelio.vrq.om;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * パラメータファイル([RESULT]セクション)
 */
public class ResultSection implements Serializable, Cloneable, Section {
    /**
     * Holds ResultSubSection entries in order. add refuses null, and there is neither an indexed
     * add nor a duplicate check.
     */
    private static final long serialVersionUID = 21798601145569694L;

    // クラスの定数 //
    public static final String SECTION_TITLE = "[RESULT]"; //$NON-NLS-1$
    public static final String KEY_COUNT = "COUNT"; //$NON-NLS-1$

    // 属性 //
    private ArrayList subSections; // 属性「ResultSubSectionコレクション」

    /**
     * コンストラクタ
     */
    public ResultSection() {
        subSections = new ArrayList();
    }

    /**
     * 属性「COL」の個数を取得します。
     * @return int 属性「COL」の個数
     */
    public int getCount() {
        return subSections.size();
    }

    /**
     * ResultSubSectionのイテレータを取得します。
     * @return 結果要素定義セクションのイテレータ
     */
    public Iterator iterator() {
        return subSections.iterator();
    }

    public void clear() {
        subSections.clear();
    }

    /**
     * 属性「COL」を追加します。
     * @param rss 属性「COL」の値
     * @return boolean 追加に成功する場合true。ただし、追加できない場合があります。
     * @see ArrayList#add(Object)
     */
    public boolean add(/* nullable */ResultSubSection rss) {
        if (rss == null)
            return false;

        return subSections.add(rss);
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
    public ResultSubSection get(int index) {
        // An out-of-range index throws IndexOutOfBoundsException from ArrayList.
        return(ResultSubSection) subSections.get(index);
    }

    /* (non-Javadoc)
     * @see jp.co.cybelio.vrq.om.Section#getSectionType()
     */
    public int getSectionType() {
        return TYPE_RESULT;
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
            ResultSubSection rss = (ResultSubSection)it.next();
            // The entry hashes are concatenated in list order, each ended by a line break, so
            // reordering the entries usually changes the hash.
            sb.append(rss.hashCode()).append('\n');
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

        if (!(obj instanceof ResultSection))
            return false;

        ResultSection rs = (ResultSection) obj;
        // toString is the class name plus the hex hash code, so equality here amounts to equal
        // hash codes.
        String str = rs.toString();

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
        ResultSection rs = (ResultSection) super.clone();

        // Clone Objects //
        rs.subSections = new ArrayList();
        Iterator it = iterator();
        while(it.hasNext())
        {
            ResultSubSection rss = (ResultSubSection)it.next();
            // Each entry is cloned into a fresh list, so edits to the clone's entries do not reach
            // this section.
            rs.add((ResultSubSection)rss.clone());
        }

        return rs;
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
