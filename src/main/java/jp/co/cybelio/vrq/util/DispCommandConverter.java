package jp.co.cybelio.vrq.util;

/**
 * Checks display entries against the four fixed commands below; each check accepts the command in
 * any case, its old command, or its title in any loaded locale.
 */
public class DispCommandConverter extends AbstractCommandConverter {
    /**
     * These literals must appear in the configured command list, or matching falls back to the
     * case-insensitive check only.
     */
    protected final static String COMMAND_SHOW = "SELECT";
    protected final static String COMMAND_ROW_LABEL = "ROW_LABEL";
    protected final static String COMMAND_COL_LABEL = "COL_LABEL";
    protected final static String COMMAND_VALUE = "VALUE";

    /**
     * コンストラクタ
     * 初期のLocale, Command, Titleを生成して保持しておく
     */
    DispCommandConverter() {
        super();
        this.type = CommandConverter.CONVERTER_DISP;
    }

    /** 
     * 表示指定の"SELECT"コマンドかどうかチェックする<br/>
     * @param disp 表示指定文字列
     * @return 表示指定の"SELECT"コマンドの場合はtrue
     */
    public boolean matchShowCommand(String disp) {
        return matchCommand(COMMAND_SHOW, disp);
    }

    /** 
     * 表示指定の"ROW_LABEL"コマンドかどうかチェックする<br/>
     * @param disp 表示指定文字列
     * @return 表示指定の"ROW_LABEL"コマンドの場合はtrue
     */
    public boolean matchRowLabelCommand(String disp) {
        return matchCommand(COMMAND_ROW_LABEL, disp);
    }

    /** 
     * 表示指定の"COL_LABEL"コマンドかどうかチェックする<br/>
     * @param disp 表示指定文字列
     * @return 表示指定の"COL_LABEL"コマンドの場合はtrue
     */
    public boolean matchColLabelCommand(String disp) {
        return matchCommand(COMMAND_COL_LABEL, disp);
    }

    /** 
     * 表示指定の"VALUE"コマンドかどうかチェックする<br/>
     * @param disp 表示指定文字列
     * @return 表示指定の"VALUE"コマンドの場合はtrue
     */
    public boolean matchValueCommand(String disp) {
        return matchCommand(COMMAND_VALUE, disp);
    }
}
