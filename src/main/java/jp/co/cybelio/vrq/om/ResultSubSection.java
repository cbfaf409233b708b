package jp.co.cybelio.vrq.om;

import java.io.Serializable;

/**
 * パラメータファイル([RESULT_COLxxxx]セクション)
 */
public class ResultSubSection implements Serializable, Cloneable, Section {

    private static final long serialVersionUID = 1L;

    // 属性 //
    /** 属性「NAME」 */
    private String name = ""; //$NON-NLS-1$
    /** 属性「TYPE」(java.sql.Types の値) */
    private int type;
    /** 属性「LENGTH」 */
    private int length;

    /**
     * 属性「NAME」を取得します。
     * @return 属性「NAME」
     */
    public String getName() {
        return name;
    }

    /**
     * 属性「NAME」を設定します。
     * @param str 属性「NAME」
     */
    public void setName(/* nullable */String str) {
        if (str == null)
            this.name = ""; //$NON-NLS-1$
        else
            this.name = str;
    }

    /**
     * 属性「TYPE」を取得します。
     * @return 属性「TYPE」(java.sql.Types の値)
     */
    public int getType() {
        return type;
    }

    /**
     * 属性「TYPE」を設定します。
     * @param value 属性「TYPE」(java.sql.Types の値)
     */
    public void setType(int value) {
        this.type = value;
    }

    /**
     * 属性「LENGTH」を取得します。
     * @return 属性「LENGTH」
     */
    public int getLength() {
        return length;
    }

    /**
     * 属性「LENGTH」を設定します。
     * @param value 属性「LENGTH」
     */
    public void setLength(int value) {
        this.length = value;
    }

    /* (non-Javadoc)
     * @see jp.co.cybelio.vrq.om.Section#getSectionType()
     */
    public int getSectionType() {
        return TYPE_RESULT_SUB;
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
        if (!(obj instanceof ResultSubSection))
            return false;

        return toString().equals(obj.toString());
    }

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The name is an immutable string, so the shallow copy made by super.clone is enough.
        return super.clone();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(getClass().getName());
        sb.append("[name=\""); //$NON-NLS-1$
        sb.append(name);
        sb.append("\",type="); //$NON-NLS-1$
        sb.append(type);
        sb.append(",length="); //$NON-NLS-1$
        sb.append(length);
        sb.append("]"); //$NON-NLS-1$

        return sb.toString();
    }
}
