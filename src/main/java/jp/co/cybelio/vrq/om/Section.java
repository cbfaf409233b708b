package jp.co.cybelio.vrq.om;

/**
 * セクションインターフェイス
 */
public interface Section {

    /**
     * Type codes returned by getSectionType. Each section class returns its own fixed code, and
     * TYPE_UNKNOWN marks a section type that cannot be identified.
     */
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_APPLICATION = 1;
    public static final int TYPE_FILEOPTION = 2;
    public static final int TYPE_WINDOW = 3;
    public static final int TYPE_SCROLLBOX = 4;
    public static final int TYPE_SCHEMA = 5;
    public static final int TYPE_DATABASE = 6;
    public static final int TYPE_DATABASE_SUB = 7;
    public static final int TYPE_JOIN = 8;
    public static final int TYPE_JOIN_SUB = 9;
    public static final int TYPE_QUERY = 10;
    public static final int TYPE_QUERY_SUB = 11;
    public static final int TYPE_RESULT = 12;
    public static final int TYPE_RESULT_SUB = 13;

    /**
     * セクションの種別を返します。
     * @return セクション種別、不明な場合はTYPE_UNKNOWN
     * @see #TYPE_UNKNOWN
     * @see #TYPE_APPLICATION
     * @see #TYPE_FILEOPTION
     * @see #TYPE_WINDOW
     * @see #TYPE_SCROLLBOX
     * @see #TYPE_SCHEMA
     * @see #TYPE_DATABASE
     * @see #TYPE_JOIN
     * @see #TYPE_QUERY
     * @see #TYPE_RESULT
     */
    public abstract int getSectionType();
}
