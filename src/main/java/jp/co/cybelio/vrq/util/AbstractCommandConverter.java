/*
 * Converts between command strings, legacy command strings and per-locale display titles, using
 * parallel arrays that share one index: commands[i], oldCommands[i] and position i of each
 * locale's titles array describe the same command. Titles live in a Hashtable keyed by Locale, and
 * every lookup given a Locale first resolves it through L10nUtilities.getAvailableLocale, using
 * the instance's own locale when none is given. The package-private setters fill the arrays after
 * construction, so a fresh instance answers lookups with an empty string or false until they are
 * called. Getters hand out copies so callers cannot alter the stored arrays.
 */
package jp.co.cybelio.vrq.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

public abstract class AbstractCommandConverter implements CommandConverter {
    /**
     * Default locale for lookups, already resolved to an available locale by setLocale.
     */
    protected Locale locale;
    /**
     * Converter kind, one of the CommandConverter constants; subclasses assign it in their
     * constructors.
     */
    protected int type;
    protected String[] commands;
    protected String[] oldCommands;
    /**
     * Maps a Locale to a String array of titles aligned by index with commands.
     */
    protected Hashtable l10nTitles;

    /**
     * コンストラクタ
     * 初期のLocale, Command, Titleを生成して保持しておく
     */
    public AbstractCommandConverter() {
        super();
        // Goes through setLocale so the stored locale is the resolved available one rather than
        // the raw platform default.
        setLocale(Locale.getDefault());
        this.commands = new String[0];
        this.oldCommands = new String[0];
        this.l10nTitles = new Hashtable();
    }

    /** 
     * タイトルからコマンド文字列（新コマンド）へ変換する<br/>
     * ただし、Localeは生成時にセットしたものを利用する<br/>
     * @param title 集計条件などの見出しタイトル
     * @return 対応するコマンド文字列<br/>
     *         見つからないときは空文字列を返します
     */
    public String toCommand(String title) {
        return toCommand(title, null);
    }

    /** 
     * タイトルからコマンド文字列（新コマンド）へ変換する<br/>
     * Localeは指定されたものを利用する<br/>
     * @param title 集計条件などの見出しタイトル
     * @return 対応するコマンド文字列<br/>
     *         見つからないときは空文字列を返します
     */
    public String toCommand(String title, Locale locale) {
        // A null title is treated as empty, so it matches only an empty stored title, which
        // setTitles produces from null entries.
        if (title == null) title = "";
        
        int cmdIndex = -1;
        Locale argLocale = null;
        if (locale == null) argLocale = this.locale;
        else                argLocale = L10nUtilities.getAvailableLocale(locale);
        
        // Example: with titles {"Total","Count"} and commands {"SUM","CNT"} for the resolved
        // locale, "Count" is found at index 1 and "CNT" is returned.
        Object obj = this.l10nTitles.get(argLocale);
        if (obj != null) {
            String[] titles = (String[])obj;

            for (int i=0; i < titles.length; i++) {
                if (title.equals(titles[i])) {
                    cmdIndex = i;
                    break;
                }
            }
        }

        // The bound check covers a titles array longer than commands, returning an empty string
        // instead of throwing.
        if (0 <= cmdIndex && cmdIndex < commands.length)
            return this.commands[cmdIndex];
        
        return "";
    }

    /** 
     * 旧コマンド文字列から新しいコマンド文字列へ変換する<br/>
     * @param oldCmd 旧コマンド文字列
     * @return 対応する（新）コマンド値を返します<br/>
     *         見つからなかったときは空文字列を返します
     */
    public String toNewCommand(String oldCmd) {
        // Linear search for the first equal legacy command; its index selects the new command from
        // the parallel array.
        int index = -1;
        for (int i=0; i < this.oldCommands.length; i++) {
            if (this.oldCommands[i].equals(oldCmd)) {
                index = i;
                break;
            }
        }
        
        if (index < 0) {
            // not found
            return "";
        } 
        else if (index >= this.commands.length) {
            return "";
        }
        
        return this.commands[index];
    }

    /** 
     * 対応するタイトルを取得する<br/>
     * ただし、Localeは生成時にセットしたものを利用する<br/>
     * @param command 集計条件などのコマンド文字列
     * @return 対応するタイトル<br/>
     *         見つからないときは空文字列を返します
     */
    public String toTitle(String command) {
        return toTitle(command, null);
    }

    /** 
     * 対応するタイトルを取得する<br/>
     * Localeは指定されたものを利用する<br/>
     * @param command 集計条件などのコマンド文字列
     * @param locale タイトルの言語を判別する
     * @return 対応するタイトル<br/>
     *         見つからないときは空文字列を返します
     */
    public String toTitle(String command, Locale locale) {
        int index = -1;
        for (int i=0; i < this.commands.length; i++) {
            if (command.equals(this.commands[i])) {
                index = i;
                break;
            }
        }

        if (index < 0) {
            // not found
            return "";
        }
        
        Locale target = null;
        if (locale == null) target = this.locale;
        else target = L10nUtilities.getAvailableLocale(locale);
        
        Object obj = this.l10nTitles.get(target);
        if (obj == null) {
            return "";
        }

        String[] titles = (String[])obj;
        
        // A titles array shorter than commands throws an index exception here, which is caught and
        // turned into an empty string.
        try {
            return titles[index];
        }
        catch (Exception ex) {
        }

        return "";
    }

    /** 
     * コマンド文字列を取得する
     * @return コマンド文字列の配列
     */
    public String[] getCommands() {
        // Replaces a null array with an empty one so the copy below always has a length.
        if (this.commands == null)
            this.commands = new String[0];
        
        String[] ret = new String[this.commands.length];
        for (int i=0; i < ret.length; i++)
            ret[i] = this.commands[i];

        return ret;
    }

    /**
     * Stores a copy so later changes to the caller's array, such as the factory's shared static
     * arrays, do not reach this converter.
     */
    void setCommands(String[] commands) {
        if (commands == null)
            this.commands = new String[0];
        else {
            String[] cmds = new String[commands.length];
            for (int i=0; i < cmds.length; i++)
                cmds[i] = commands[i];
            this.commands = cmds;
        }
    }

    /** 
     * 旧コマンド文字列の配列を取得する
     * @return 旧コマンド文字列の配列
     */
    public String[] getOldCommands() {
        if (this.oldCommands == null)
            this.oldCommands = new String[0];
        
        String[] ret = new String[this.oldCommands.length];
        for (int i=0; i < ret.length; i++)
            ret[i] = this.oldCommands[i];

        return ret;
    }

    void setOldCommands(String[] commands) {
        if (commands == null)
            this.oldCommands = new String[0];
        else {
            String[] cmds = new String[commands.length];
            for (int i=0; i < cmds.length; i++)
                cmds[i] = commands[i];
            this.oldCommands = cmds;
        }
    }

    /** 
     * タイトル文字列を取得する<br/>
     * ただし、Localeはこのクラスに設定されているものが利用される
     * @return タイトル文字列の配列
     */
    public String[] getTitles() {
        return getTitles(null);
    }

    /** 
     * タイトル文字列を取得する<br/>
     * Localeで指定したタイトルを利用する<br/>
     * @param locale タイトルの言語を判別するLocale
     * @return タイトル文字列の配列
     */
    public String[] getTitles(Locale locale) {
        Locale target = null;
        if (locale == null) target = this.locale;
        else target = L10nUtilities.getAvailableLocale(locale);

        Object obj = this.l10nTitles.get(target);
        if (obj == null)
            return new String[0];

        String[] titles = (String[])obj;
        String[] ret = new String[titles.length];
        for (int i=0; i < ret.length; i++)
            ret[i] = titles[i];

        return ret;
    }

    /**
     * Ignores a null locale; otherwise stores a copy of the titles with null entries turned into
     * empty strings, keyed by a clone of the locale so an earlier entry for an equal locale is
     * replaced.
     */
    void setTitles(String[] argTitles, Locale argLocale) {
        if (argLocale == null) return;
        
        String[] titles = null;
        if (argTitles == null)
            titles = new String[0];
        else
            titles = new String[argTitles.length];
        
        for (int i=0; i < titles.length; i++) {
            String title = argTitles[i];
            if (title == null) title = "";
            titles[i] = title;
        }
        
        l10nTitles.put(argLocale.clone(), titles);
    }

    /** 
     * 引数の文字列が集計条件文のコマンド文字列かどうかを返す<br/>
     * @param str 検証文字列
     * @return strがコマンド文字列と一致した場合にはtrue
     */
    public boolean isCommand(String str) {
        if (str == null) return false;

        for (int i=0; i < commands.length; i++) {
            if (str.equals(commands[i])) {
                return true;
            }
        }

        return false;
    }

    /** 
     * 引数の文字列が旧コマンド文字列かどうかを返す<br/>
     * @param str 検証文字列
     * @return strが旧コマンド文字列と一致した場合にはtrue
     */
    public boolean isOldCommand(String str) {
        if (str == null) return false;
        
        for (int i=0; i < oldCommands.length; i++) {
            if (str.equals(oldCommands[i]))
                return true;
        }
        
        return false;
    }

    /** 
     * 検証文字列が指定したコマンド文字列と一致するかどうかを返す
     * @param command 識別するコマンド文字列
     * @param str 検証文字列
     * @return strがコマンド文字列と一致した場合にはtrue
     */
    protected boolean matchCommand(String command, String str) {
        // Matching order: the command itself ignoring case, then the legacy command at the same
        // index, then the title at that index in any stored locale; null or empty input never
        // matches. Example: for command "SUM" with legacy "sum1" and title "合計", inputs "sum",
        // "sum1" and "合計" all match.
        if (str == null || str.length() == 0)
            return false;

        if (str.equalsIgnoreCase(command)) {
            return true;
        }

        int index = -1;
        for (int i=0; i < commands.length; i++) {
            if (commands[i].equals(command)) {
                index = i;
                break;
            }
        }

        if (index < 0) {
            // not found
            return false;
        }

        if (str.equals(this.oldCommands[index])) {
            return true;
        }

        // Titles of every stored locale are checked, not only the current one, so text entered in
        // another language still matches; arrays too short for the index are skipped.
        Enumeration enu = this.l10nTitles.keys();
        while (enu.hasMoreElements()) {
            Object key = enu.nextElement();
            
            String[] titles = (String[])l10nTitles.get(key);
            if (titles == null || index >= titles.length)
                continue;
            
            String aTitle = titles[index];
            if (str.equals(aTitle)) {
                return true;
            }
        }
        
        return false;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * このクラスが処理対象とする言語を指定する<br/>
     * 指定する言語はVrqObjectConfigurationで有効化されている範囲で<br/>
     * 最も近いものを選択する<br/>
     * @param locale
     */
    public void setLocale(Locale locale) {
        // A null argument falls back to the platform default, which is resolved the same way as
        // any other locale.
        if (locale == null) {
            this.locale = L10nUtilities.getAvailableLocale(Locale.getDefault());
        } 
        else {
            this.locale = L10nUtilities.getAvailableLocale(locale);
        }
    }

    public int getType() {
        return this.type;
    }
}
