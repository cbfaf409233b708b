/*
 * Holds the parsed content of one vrq XML file as nine section objects plus the file path, each
 * reached through a getter and setter pair. Every section field starts as a fresh empty section,
 * and setPath never stores null. hashCode joins the string forms of all sections and the path and
 * hashes the result, toString embeds that hash, and equals compares toString values, so equality
 * follows the section strings. clone copies each section with its own clone so the copy can be
 * edited without touching the original.
 */
package jp.co.cybelio.vrq.om;

import java.io.Serializable;

/**
 * vrqファイル（XML）オブジェクト定義
 */
public class VrqObject implements Serializable,Cloneable {
    /**
     * Fixed serialization version; changing it makes instances serialized earlier fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every section field is created here, so a getter returns null only after its setter was
     * given null.
     */
    private ApplicationSection applicationSection = new ApplicationSection();

    private FileoptionSection fileoptionSection = new FileoptionSection();

    private WindowSection windowSection = new WindowSection();

    private ScrollboxSection scrollboxSection = new ScrollboxSection();

    private SchemaSection schemaSection = new SchemaSection();

    private DatabaseSection databaseSection = new DatabaseSection();

    private JoinSection joinSection = new JoinSection();

    private QuerySection querySection = new QuerySection();

    private ResultSection resultSection = new ResultSection();

    /**
     * Empty rather than null by default, matching what setPath stores for a null argument.
     */
    private String path = "";

    /**
     * アプリケーションセクション取得
     * 
     * @return アプリケーションセクション
     */
    public ApplicationSection getApplicationSection() {
        return applicationSection;
    }

    /**
     * アプリケーションセクションセット
     * 
     * @param applicationSect
     *            アプリケーションセクション
     */
    public void setApplicationSection(ApplicationSection applicationSect) {
        this.applicationSection = applicationSect;
    }

    /**
     * ファイルオプションセクション取得
     * 
     * @return ファイルオプションセクション
     */
    public FileoptionSection getFileoptionSection() {
        return fileoptionSection;
    }

    /**
     * ファイルオプションセクションセット
     * 
     * @param fileoptionSect
     *            ファイルオプションセクション
     */
    public void setFileoptionSection(FileoptionSection fileoptionSect) {
        this.fileoptionSection = fileoptionSect;
    }

    /**
     * ウィンドウセクション取得
     * 
     * @return ウィンドウセクション
     */
    public WindowSection getWindowSection() {
        return windowSection;
    }

    /**
     * ウィンドウセクションセット
     * 
     * @param windowSect
     *            ウィンドウセクション
     */
    public void setWindowSection(WindowSection windowSect) {
        this.windowSection = windowSect;
    }

    /**
     * スクロールボックスセクション取得
     * 
     * @return スクロールボックスセクション
     */
    public ScrollboxSection getScrollboxSection() {
        return scrollboxSection;
    }

    /**
     * スクロールボックスセクションセット
     * 
     * @param scrollboxSect
     *            スクロールボックスセクション
     */
    public void setScrollboxSection(ScrollboxSection scrollboxSect) {
        this.scrollboxSection = scrollboxSect;
    }

    /**
     * スキーマセクション取得
     * 
     * @return スキーマセクション
     */
    public SchemaSection getSchemaSection() {
        return schemaSection;
    }

    /**
     * スキーマセクションセット
     * 
     * @param schemaSect
     *            スキーマセクション
     */
    public void setSchemaSection(SchemaSection schemaSect) {
        this.schemaSection = schemaSect;
    }

    /**
     * データベースセクション取得
     * 
     * @return データベースセクション
     */
    public DatabaseSection getDatabaseSection() {
        return databaseSection;
    }

    /**
     * データベースセクションセット
     * 
     * @param databaseSect
     *            データベースセクション
     */
    public void setDatabaseSection(DatabaseSection databaseSect) {
        this.databaseSection = databaseSect;
    }

    /**
     * ジョインセクション取得
     * 
     * @return ジョインセクション
     */
    public JoinSection getJoinSection() {
        return joinSection;
    }

    /**
     * ジョインセクションセット
     * 
     * @param joinSect
     *            ジョインセクション
     */
    public void setJoinSection(JoinSection joinSect) {
        this.joinSection = joinSect;
    }

    /**
     * クエリセクション取得
     * 
     * @return クエリセクション
     */
    public QuerySection getQuerySection() {
        return querySection;
    }

    /**
     * クエリセクションセット
     * 
     * @param querySect
     *            クエリセクション
     */
    public void setQuerySection(QuerySection querySect) {
        this.querySection = querySect;
    }

    /**
     * リザルトセクション取得
     * 
     * @return リザルトセクション
     */
    public ResultSection getResultSection() {
        return resultSection;
    }

    /**
     * リザルトセクションセット
     * 
     * @param resultSect
     *            リザルトセクション
     */
    public void setResultSection(ResultSection resultSect) {
        this.resultSection = resultSect;
    }

    /**
     * ファイルパス取得
     * 
     * @return ファイルパス
     */
    public String getPath() {
        return path;
    }

    /**
     * ファイルパスセット<br>
     * nullの場合は空文字列をセットする
     * 
     * @param path
     *            ファイルパス
     */
    public void setPath(String path) {
        if (path == null)
            this.path = "";
        else
            this.path = path;
    }

    /**
     * Joins each section's toString and then the path into one string and hashes it;
     * StringBuffer.append writes "null" for a null section, so a section set to null still hashes
     * without error.
     */
    public int hashCode() {
        StringBuffer sb = new StringBuffer();

        sb.append(this.applicationSection);
        sb.append(this.fileoptionSection);
        sb.append(this.windowSection);
        sb.append(this.scrollboxSection);
        sb.append(this.schemaSection);
        sb.append(this.databaseSection);
        sb.append(this.joinSection);
        sb.append(this.querySection);
        sb.append(this.resultSection);
        sb.append(this.path);

        // Two objects whose sections print the same text get the same hash, and toString and
        // equals both build on this value.
        return sb.toString().hashCode();
    }

    /**
     * Equality is decided by comparing toString output, which is the runtime class name plus the
     * hex hash from hashCode; two instances count as equal whenever their classes match and their
     * joined section strings hash alike.
     */
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj instanceof VrqObject == false)
            return false;

        VrqObject vrq = (VrqObject) obj;
        String str = vrq.toString();
        if (str == null) {
            if (this.toString() != null)
                return false;
        } 
        else if (!this.toString().equals(str))
            return false;

        return true;
    }

    /**
     * Starts from a shallow copy, then replaces each section with its own clone so the two objects
     * share no section instance; the path is copied by reference, which needs no copy because Java
     * strings cannot be changed.
     */
    public Object clone() throws CloneNotSupportedException {
        VrqObject vo = (VrqObject) super.clone();

        vo.setApplicationSection((ApplicationSection) applicationSection
                .clone());
        vo.setFileoptionSection((FileoptionSection) fileoptionSection.clone());
        vo.setWindowSection((WindowSection) windowSection.clone());
        vo.setScrollboxSection((ScrollboxSection) scrollboxSection.clone());
        vo.setSchemaSection((SchemaSection) schemaSection.clone());
        vo.setDatabaseSection((DatabaseSection) databaseSection.clone());
        vo.setJoinSection((JoinSection) joinSection.clone());
        vo.setQuerySection((QuerySection) querySection.clone());
        vo.setResultSection((ResultSection) resultSection.clone());
        vo.path = this.path;
        return vo;
    }

    /**
     * Follows the Object.toString format but uses the content-based hashCode, so the hex part
     * changes when any section's string form changes; equals depends on this format.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(getClass().getName());
        sb.append("@");
        sb.append(Integer.toHexString(this.hashCode()));
        return sb.toString();
    }
}
