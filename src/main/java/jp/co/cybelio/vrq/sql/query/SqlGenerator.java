package jp.co.cybelio.vrq.sql.query;

import java.io.IOException;

import jp.co.cybelio.vrq.sql.io.WinProfile;

/**
 * Abstract SQL builder. The int constants below fall into two groups: 0 to 7 are condType values
 * for condition(), and ISO to QUESTION (0 to 4) are syntax values for parse().
 */
public abstract class SqlGenerator {

  /** 条件設定 */
  public static final int SET_CONDITION = 0;

  /** 条件追加(AND) */
  public static final int AND_CONDITION = 1;

  /** 条件追加(OR) */
  public static final int OR_CONDITION  = 2;

  /** 条件消去 */
  public static final int CLR_CONDITION = 3;

  /** 変数設定 */
  public static final int SET_VARIABLE = 4;

  /** 変数消去 */
  public static final int CLR_VARIABLE = 5;

  /** テーブル設定 */
  public static final int SET_TABLENAME = 6;

  /** ORDER BY句設定 */
  public static final int SET_ORDER = 7;


  /** 変数の区切り文字 */
  public static final char VAR_SEPARATOR = '|';

  /** 変数の直接展開文字(SQL文に直接展開) */
  public static final char VAR_DIRECT    = '%';

  /** 文字変数 */
  public static final char VAR_STRING = 'X';

  /** 数値変数 */
  public static final char VAR_NUMBER   = '9';

  /** 日付変数 */
  public static final char VAR_DATE     = 'D';

  /** 時刻変数 */
  public static final char VAR_TIME     = 'T';

  /** 日時変数 */
  public static final char VAR_DATETIME = 'S';

  /** エイリアス名の区切り文字 */
  public static final char NAME_SEPARATOR = '.';

  /** 日付変数の日付区切り文字 */
  public static final char DATE_SEPARATOR = '#';

  /** フィールド名の囲い記号: 始まり(区切り文字となり得る可能性のある文字がある場合などに使用) */
  public static final char FIELD_ESCAPE1 = '[';

  /** フィールド名の囲い記号: 終わり(区切り文字となり得る可能性のある文字がある場合などに使用) */
  public static final char FIELD_ESCAPE2 = ']';


  /** ISOエスケープ文字1： 始まり */
  public static final char ISO_ESCAPE1 = '{';

  /** ISOエスケープ文字1： 終わり */
  public static final char ISO_ESCAPE2 = '}';

  /** ISO時刻型タイムスタンプリテラル
      (%[S|D|T]をこの文字列に置き換え,電文出力時の{}内の文字列に置き換わる) */
  public static final String EXPRESSION = "$(EXPRESSION)";

  /** SQL嚢は生成時にこの形式に則ったものにパースする */
  /** ISOは直接トランスポートドライバへ直接接続する場合の ISOスキーマ形式 */
  public static final int ISO = 0;

  /** SQL92は 一般的なADO等で使用されるスキーマ*/
  public static final int SQL92 = 1;

  /** PLUSは 文字列結合記号が+のスキーマ*/
  public static final int PLUS = 2;

  /** ASTERISKは 文字列結合記号が*のスキーマ*/
  public static final int ASTERISK = 3;

  /** QUESTIONは タイムスタンプ表記が DATE'xxxxxxxx'のスキーマ*/
  public static final int QUESTION = 4;

  /**
   * Reads the definition from a file in the given encoding; no profile is passed.
   */
  public static SqlGenerator getInstance(SqlDriver driver,String fileName,String enc) throws IOException {
    return new VrqGenerator(driver, fileName, null, enc);
  }

  /**
   * Uses a profile that is already loaded; no file name or encoding is passed.
   */
  public static SqlGenerator getInstance(SqlDriver driver, WinProfile profile) throws IOException {
    return new VrqGenerator(driver, null, profile, null);
  }


  public abstract void parse(int syntax) throws InvalidFileFormatException;

  public abstract String getConnectParams();

  public abstract String getConnectParams(boolean useNewDesignerInfo);

  public abstract String getDriverName();

  public abstract String getFormName();

  public abstract int getFormMode();

  public abstract String[] getResultAliasNames();

  /**
   * condType is one of SET_CONDITION through SET_ORDER.
   */
  public abstract void condition(String param, int condType) throws SqlGeneratorException;

  public abstract String generate() throws SqlGeneratorException;

  public abstract boolean isY1900();

  public abstract String getQuoteString();

  public abstract Object getObject(Object info,String name) throws SqlGeneratorException;

  public abstract Object getVariable(String name) throws SqlGeneratorException;

}
