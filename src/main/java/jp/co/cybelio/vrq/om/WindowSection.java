package jp.co.cybelio.vrq.om;

import java.io.Serializable;

/**
 * パラメータファイル([WINDOW]セクション)
 */
public class WindowSection implements Serializable, Cloneable, Section {

    private static final long serialVersionUID = 1L;

    // 属性 //
    private int top; // 属性「TOP」値
    private int left; // 属性「LEFT」値
    private int width; // 属性「WIDTH」値
    private int height; // 属性「HEIGHT」値

    /**
     * 属性「TOP」の値を取得します。
     * @return int 属性「TOP」の値
     */
    public int getTop() {
        return top;
    }

    /**
     * 属性「TOP」の値を設定します。
     * @param top 属性「TOP」の値
     */
    public void setTop(int top) {
        this.top = top;
    }

    /**
     * 属性「LEFT」の値を取得します。
     * @return int 属性「LEFT」の値
     */
    public int getLeft() {
        return left;
    }

    /**
     * 属性「LEFT」の値を設定します。
     * @param left 属性「LEFT」の値
     */
    public void setLeft(int left) {
        this.left = left;
    }

    /**
     * 属性「WIDTH」の値を取得します。
     * @return int 属性「WIDTH」の値
     */
    public int getWidth() {
        return width;
    }

    /**
     * 属性「WIDTH」の値を設定します。
     * @param width 属性「WIDTH」の値
     */
    public void setWidth(int width) {
        this.width = width;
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
        this.height = height;
    }

    /* (non-Javadoc)
     * @see jp.co.cybelio.vrq.om.Section#getSectionType()
     */
    public int getSectionType() {
        return TYPE_WINDOW;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof WindowSection))
            return false;

        return toString().equals(obj.toString());
    }

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // All four values are primitives, which super.clone copies.
        return super.clone();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(getClass().getName());
        sb.append("[top="); //$NON-NLS-1$
        sb.append(top);
        sb.append(",left="); //$NON-NLS-1$
        sb.append(left);
        sb.append(",width="); //$NON-NLS-1$
        sb.append(width);
        sb.append(",height="); //$NON-NLS-1$
        sb.append(height);
        sb.append("]"); //$NON-NLS-1$

        return sb.toString();
    }
}
