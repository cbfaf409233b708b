/*
 * Holds the text of one query-column condition. The setter turns null into an empty string, so the
 * field is never null. equals and hashCode both go through toString, which embeds the class name
 * and the quoted condition, so two instances match exactly when their condition texts are
 * identical and their runtime classes have the same name.
 */
package jp.co.cybelio.vrq.om;

import java.io.Serializable;

/**
 * パラメータファイル([COLxxxx]セクションの CONDITIONn 行)
 */
public class QueryCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    // 属性 //
    /** 属性「CONDITION」 */
    private String condition = ""; //$NON-NLS-1$

    /**
     * 属性「CONDITION」を取得します。
     * @return 属性「CONDITION」
     */
    public String getCondition() {
        return condition;
    }

    /**
     * 属性「CONDITION」を設定します。
     * @param str 属性「CONDITION」
     */
    public void setCondition(/* nullable */String str) {
        // Null and "" therefore give equal objects with the same hash.
        if (str == null)
            this.condition = ""; //$NON-NLS-1$
        else
            this.condition = str;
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
        if (!(obj instanceof QueryCondition))
            return false;

        return toString().equals(obj.toString());
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(getClass().getName());
        sb.append("[condition=\""); //$NON-NLS-1$
        sb.append(condition);
        sb.append("\"]"); //$NON-NLS-1$

        return sb.toString();
    }
}
