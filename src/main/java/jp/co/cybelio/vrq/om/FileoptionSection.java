/*
 * Holds the settings of one [FILEOPTION] section: a title, a report file name, and a sort flag
 * paired with a mode value. The setters keep the strings non-null. mode has no setter of its own,
 * so after construction only setSort changes it. hashCode and equals both work from the text built
 * by toString, so instances of the same runtime class with the same four values are equal and hash
 * alike.
 */
package jp.co.cybelio.vrq.om;

import java.io.Serializable;

/**
 * パラメータファイル([FILEOPTION]セクション)
 */
public class FileoptionSection implements Serializable, Cloneable, Section {
    private static final long serialVersionUID = -3527570514730427762L;

    // クラスの定数 //
    public static final String SECTION_TITLE = "[FILEOPTION]"; //$NON-NLS-1$
    public static final String KEY_TITLE = "TITLE"; //$NON-NLS-1$
    public static final String KEY_REPORTFILE = "REPORTFILE"; //$NON-NLS-1$
    public static final String KEY_SORT = "SORT"; //$NON-NLS-1$
    public static final String KEY_MODE = "MODE"; //$NON-NLS-1$

    public static final int SORT_UNDEFINED = 0;
    public static final int SORT_DEFAULT = SORT_UNDEFINED + 1;

    /**
     * The mode constants pair with the sort constants: SORT_UNDEFINED (0) goes with MODE_UNDEFINED
     * (4), and SORT_DEFAULT (1) goes with MODE_DEFAULT (5).
     */
    public static final int MODE_UNDEFINED = 4;
    public static final int MODE_DEFAULT = MODE_UNDEFINED + 1;

    // 属性 //
    private String title; // 属性「TITLE」
    private String reportFile; // 属性「REPORTFILE」
    private int sort; // 属性「SORT」
    /**
     * Set only in the constructor and in setSort, and always to the mode constant that matches the
     * sort value chosen there.
     */
    private int mode; // 属性「MODE」

    /**
     * コンストラクタ
     */
    public FileoptionSection() {
        // Starts with empty strings rather than null, and with the default sort and mode pair of 1
        // and 5.
        title = "";
        reportFile = "";
        sort = SORT_DEFAULT;
        mode = MODE_DEFAULT;
    }

    /**
     * 属性「タイトル」を取得します。
     * @return String 属性「タイトル」の値
     */
    public String getTitle() {
        return title;
    }

    /**
     * 属性「タイトル」の値を設定します。
     * @param title 属性「タイトル」の値
     */
    public void setTitle(String title) {
        // A null title is stored as an empty string, so getTitle and toString never see null.
        if (title == null)
            this.title = ""; //$NON-NLS-1$
        else
            this.title = title;
    }

    /**
     * 属性「帳票ファイル」の値を取得します。
     * @return String 属性「帳票ファイル」の値
     */
    public String getReportFile() {
        return reportFile;
    }

    /**
     * 属性「帳票ファイル」の値を設定します。
     * @param reportFile 属性「帳票ファイル」の値
     */
    public void setReportFile(String reportFile) {
        if (reportFile == null)
            this.reportFile = ""; //$NON-NLS-1$
        else
            this.reportFile = reportFile;
    }

    /**
     * 属性「ソート」の値を取得します。
     * @return int 属性「ソート」の値
     */
    public int getSort() {
        return sort;
    }

    /**
     * 属性「ソート」の値を設定します。
     * @param sort 属性「ソート」の値
     */
    public void setSort(int sort) {
        // Only SORT_DEFAULT is kept, and every other value falls back to SORT_UNDEFINED. For
        // example, setSort(1) leaves sort 1 and mode 5, while setSort(0) or setSort(7) gives sort
        // 0 and mode 4.
        if (sort == SORT_DEFAULT) {
            this.sort = SORT_DEFAULT;
            this.mode = MODE_DEFAULT; // sortと同じタイミングでmodeの値も更新 //
        } else {
            this.sort = SORT_UNDEFINED;
            this.mode = MODE_UNDEFINED; // sortと同じタイミングでmodeの値も更新 //
        }
    }

    /**
     * 属性「MODE」の値を取得します。
     * @return int 属性「MODE」の値
     */
    public int getMode() {
        return mode;
    }

    /* (non-Javadoc)
     * @see jp.co.cybelio.vrq.om.Section#getSectionType()
     */
    public int getSectionType() {
        return TYPE_FILEOPTION;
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
        if (obj == null)
            return false;

        if (!(obj instanceof FileoptionSection))
            return false;

        FileoptionSection fs = (FileoptionSection) obj;
        // The comparison is on toString text, which starts with the runtime class name, so a
        // subclass instance with the same values does not compare equal.
        String str = fs.toString();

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
        // Object.clone already copies every field, mode included; the String fields can be shared
        // because strings cannot be modified.
        FileoptionSection fs = (FileoptionSection) super.clone();

        // Clone Objects //
        fs.title = this.title;
        fs.reportFile = this.reportFile;
        fs.sort = this.sort;

        return fs;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // For example, title "A", reportFile "r.txt" and the defaults give
        // jp.co.cybelio.vrq.om.FileoptionSection[title="A",reportFile="r.txt",sort=1,mode=5].
        StringBuffer sb = new StringBuffer(getClass().getName());
        sb.append("[title=\""); //$NON-NLS-1$
        sb.append(title);
        sb.append("\",reportFile=\""); //$NON-NLS-1$
        sb.append(reportFile);
        sb.append("\",sort="); //$NON-NLS-1$
        sb.append(sort);
        sb.append(",mode="); //$NON-NLS-1$
        sb.append(mode);
        sb.append("]"); //$NON-NLS-1$

        return sb.toString();
    }
}
