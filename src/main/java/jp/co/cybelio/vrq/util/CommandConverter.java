package jp.co.cybelio.vrq.util;

import java.util.Locale;

/**
 * 集計条件、表示指定、ソートキーの入力補助クラスから新コマンド、
 * 見出しタイトル、旧コマンドの取得に使用されるインターフェイスです
 */
public interface CommandConverter {
    /**
     * 集計条件
     */
    public static final int CONVERTER_TOTAL = 1;
	/**
     * ソートキー
     */
    public static final int CONVERTER_SORT = 2;
    
	/**
     * 表示指定
     */
    public static final int CONVERTER_DISP = 3;

    /**
     * タイトルからコマンド文字列（新コマンド）へ変換する<br/>
     * ただし、Localeは標準のものを利用する<br/>
     * @param title 集計条件などの見出しタイトル
     * @return コマンド文字列
     */
    public String toCommand(String title);
    
    /**
     * タイトルからコマンド文字列（新コマンド）へ変換する<br/>
     * @param title 集計条件などの見出しタイトル
     * @param locale タイトルの言語を判別する
     * @return コマンド文字列
     */
    public String toCommand(String title, Locale locale);
    
    /**
     * 対応するタイトルを取得する<br/>
     * ただし、Localeは標準のものを利用する<br/>
     * @param command 集計条件などのコマンド文字列
     * @return 対応するタイトル
     */
    public String toTitle(String command);
    
    /**
     * 対応するタイトルを取得する<br/>
     * @param command 集計条件などのコマンド文字列
     * @param target タイトルの言語を判別する
     * @return 対応するタイトル
     */
    public String toTitle(String command, Locale target);
    
    /**
     * コマンド文字列を取得する
     * @return コマンド文字列の配列
     */
    public String[] getCommands();
    
    /**
     * タイトル文字列を取得する<br/>
     * ただし、Localeは標準のものを利用する<br/>
     * @return タイトル文字列の配列
     */
    public String[] getTitles();
    
    /**
     * タイトル文字列を取得する<br/>
     * @param target タイトルの言語を判別する
     * @return タイトル文字列の配列
     */
    public String[] getTitles(Locale target);
    
    /**
     * 引数の文字列が集計条件文のコマンド文字列かどうかを返す<br/>
     * @param str 検証文字列
     * @return strがコマンド文字列と一致した場合にはtrue
     */
    public boolean isCommand(String str);
    
    /**
     * 引数の文字列が旧コマンド文字列かどうかを返す<br/>
     * @param str 検証文字列
     * @return strが旧コマンド文字列と一致した場合にはtrue
     */
    public boolean isOldCommand(String str);
    
    /**
     * Returns the locale set by setLocale, already narrowed to a configured one; it is used
     * whenever a method is called without a locale.
     */
    public Locale getLocale();
    
    /**
     * このクラスが処理対象とする言語を指定する<br/>
     * 指定する言語はVrqObjectConfigurationで有効化されている範囲で<br/>
     * 最も近いものを選択する<br/>
     * @param locale
     */
	void setLocale(Locale locale);
    
    /**
     * Returns one of CONVERTER_TOTAL, CONVERTER_SORT or CONVERTER_DISP, telling which command and
     * title lists the converter was built from.
     */
    public int getType();
}
