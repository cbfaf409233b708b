/*
 * Holds the single height setting of a [SCROLLBOX] section, which setHeight keeps at zero or
 * above. hashCode and equals both work from the toString text built from that height.
 */
package jp.co.cybelio.vrq.om;

import java.io.Serializable;

/**
 * パラメータファイル([SCROLLBOX]セクション)
 */
public class ScrollboxSection implements Serializable, Cloneable, Section {
    private static final long serialVersionUID = 2570430088056626071L;

    // クラスの定数 //
    public static final String SECTION_TITLE = "[SCROLLBOX]"; //$NON-NLS-1$
    public static final String KEY_HEIGHT = "HEIGHT"; //$NON-NLS-1$

    // 属性 //
    private int height; // 属性「HEIGHT」値

    /**
     * コンストラクタ
     */
    public ScrollboxSection() {
        // initialize //
        height = 0; // デフォルト値として0を設定します
    }

    /**
     * 属性「HEIGHT」の値を取得します。
     * @return int 属性「HEIGHT」の値
     */
    public int getHeight() {
        return height;
    }

    /**
     * 属性「HEIGHT」の値を設定します。
     * @param height 属性「HEIGHT」の値
     */
    public void setHeight(int height) {
        // Zero and negative values become 0, the same value the constructor starts with:
        // setHeight(-5) stores 0, and setHeight(120) stores 120.
        if (height <= 0)
            this.height = 0;
        else
            this.height = height;
    }

    /* (non-Javadoc)
     * @see jp.co.cybelio.vrq.om.Section#getSectionType()
     */
    public int getSectionType() {
        return TYPE_SCROLLBOX;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // The hash comes from toString, so two instances of the same class with the same height
        // hash alike.
        return toString().hashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        if (!(obj instanceof ScrollboxSection))
            return false;

        ScrollboxSection ss = (ScrollboxSection) obj;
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
        // Object.clone has already copied height; setHeight reapplies the zero-or-above rule,
        // which leaves a value that is already 0 or more unchanged.
        ScrollboxSection ss = (ScrollboxSection) super.clone();

        // Clone primitives //
        ss.setHeight(this.height);

        return ss;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // For example, a height of 120 gives jp.co.cybelio.vrq.om.ScrollboxSection[height=120].
        StringBuffer sb = new StringBuffer(getClass().getName());
        sb.append("[height="); //$NON-NLS-1$
        sb.append(height);
        sb.append("]"); //$NON-NLS-1$

        return sb.toString();
    }
}
