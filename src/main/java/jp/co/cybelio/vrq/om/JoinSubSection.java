/*
 * Holds one join entry: a left name, a right name and a join kind, each kept as a non-null string.
 * The setters turn null into an empty string, and setKind also rejects any kind other than the
 * three known words. hashCode and equals both rest on the text produced by toString, so the three
 * values, in order, together with the runtime class name decide equality.
 */
package jp.co.cybelio.vrq.om;

import java.io.Serializable;

/**
 * パラメータファイル([JOINxxxx]セクション)
 */
public class JoinSubSection implements Serializable, Cloneable, Section {
    private static final long serialVersionUID = -8692908167878326424L;

    // クラスの定数 //
    public static final String SECTION_TITILE_PREFIX = "JOIN"; //$NON-NLS-1$
    public static final String KEY_LEFT = "LEFT"; //$NON-NLS-1$
    public static final String KEY_RIGHT = "RIGHT"; //$NON-NLS-1$
    public static final String KEY_KIND = "KIND"; //$NON-NLS-1$

    public static final String KIND_INNER = "INNER"; //$NON-NLS-1$
    public static final String KIND_LEFT = "LEFT"; //$NON-NLS-1$
    public static final String KIND_RIGHT = "RIGHT"; //$NON-NLS-1$

    // 属性 //
    /** 属性「LEFT」 */
    protected String left;

    /** 属性「RIGHT」 */
    protected String right;

    /** 属性「KIND」 */
    protected String kind;

    /**
     * コンストラクタ
     */
    public JoinSubSection() {
        // Empty strings instead of null let callers compare values with equals without a null
        // check; JoinSection.contains calls getLeft().equals and getRight().equals directly.
        left = ""; //$NON-NLS-1$
        right = ""; //$NON-NLS-1$
        kind = ""; //$NON-NLS-1$
    }


    /**
     * 属性「左」を取得します。
     * @return String 属性「左」の値
     */
    public String getLeft() {
        return left;
    }

    /**
     * 属性「左」を設定します。
     * @param str 属性「左」の値
     */
    public void setLeft(/* nullable */String str) {
        if (str == null)
            this.left = ""; //$NON-NLS-1$
        else
            this.left = str;
    }

    /**
     * 属性「右」の値を取得します。
     * @return String 属性「右」の値
     */
    public String getRight() {
        return right;
    }

    /**
     * 属性「右」を設定します。
     * @param str 属性「右」の値
     */
    public void setRight(/* nullable */String str) {
        if (str == null)
            this.right = ""; //$NON-NLS-1$
        else
            this.right = str;
    }

    /**
     * 属性「種類」を取得します。
     * @return String 属性「種類」の値
     */
    public String getKind() {
        return kind;
    }

    /**
     * 属性「種類」を設定します。
     * @param str 属性「種類」の値
     */
    public void setKind(/* nullable */String str) {
        // Matching is exact and case-sensitive: "LEFT" is kept, but "left", " LEFT" or null all
        // leave kind as an empty string.
        if (str == null)
            this.kind = ""; //$NON-NLS-1$
        else if (str.equals(KIND_INNER))
            this.kind = KIND_INNER;
        else if (str.equals(KIND_LEFT))
            this.kind = KIND_LEFT;
        else if (str.equals(KIND_RIGHT))
            this.kind = KIND_RIGHT;
        else
            this.kind = ""; //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see jp.co.cybelio.vrq.om.Section#getSectionType()
     */
    public int getSectionType() {
        return TYPE_JOIN_SUB;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Because the hash is built from toString, the left and right values count by position.
        // Left "a" with right "b" and left "b" with right "a" compare unequal and usually hash
        // differently, whereas JoinSection.contains treats such a pair as the same join.
        return toString().hashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        if (!(obj instanceof JoinSubSection))
            return false;

        JoinSubSection jss = (JoinSubSection) obj;
        String str = jss.toString();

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
        // Object.clone already copies all three references, and the String values can be shared
        // between copies because strings are immutable.
        JoinSubSection jss = (JoinSubSection) super.clone();

        // Clone Objects //
        jss.left = this.left;
        jss.right = this.right;
        jss.kind = this.kind;

        return jss;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // For example, left "A", right "B" and kind "INNER" give
        // jp.co.cybelio.vrq.om.JoinSubSection[left="A",right="B",kind="INNER"].
        StringBuffer sb = new StringBuffer(getClass().getName());
        sb.append("[left=\""); //$NON-NLS-1$
        sb.append(left);
        sb.append("\",right=\""); //$NON-NLS-1$
        sb.append(right);
        sb.append("\",kind=\""); //$NON-NLS-1$
        sb.append(kind);
        sb.append("\"]"); //$NON-NLS-1$

        return sb.toString();
    }
}
