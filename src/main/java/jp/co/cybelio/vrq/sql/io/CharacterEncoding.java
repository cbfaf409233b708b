/*
 * Classifies Java encoding names into a Unicode family and a Shift_JIS family by looking them up
 * in fixed lowercase name tables, and chooses which of two names to use. getAppropriateEncoding
 * replaces blank names with the platform default. It keeps the application's own name only when
 * both names are in the Shift_JIS family. The encode and decode helpers wrap String's byte
 * conversions directly.
 */
package jp.co.cybelio.vrq.sql.io;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Locale;

import sun.io.ByteToCharConverter;

/**
 * キャラクターエンコーディング関連の制御を集約するクラス
 */
public class CharacterEncoding {
  private CharacterEncoding() {
  }

  /**
   * Unicodeエンコーディングを示すエンコーディング名
   */
  private static final Hashtable UNICODE_ENCODING_NAMES =
    getUnicodeEncodingNames();

  /**
   * Only the keys matter, since both lookups call containsKey; the stored values are placeholders.
   * Keys are lowercase because callers lowercase the name before the lookup.
   */
  private static Hashtable getUnicodeEncodingNames() {
    Hashtable names = new Hashtable();

    names.put("utf8", "");
    names.put("utf-8", "");
    names.put("utf16", "");
    names.put("utf-16", "");

    names.put("utf-16be", "");
    names.put("utf-16le", "");
    names.put("x-utf-16be", "");
    names.put("x-utf-16le", "");

    names.put("unicode", "");
    names.put("unicodebig", "");
    names.put("unicodebigunmarked", "");
    names.put("unicodelittle", "");
    names.put("unicodelittleunmarked", "");

    names.put("unicode-1-1", "");
    names.put("unicode-1-1-utf-8", "");
    names.put("iso-10646-ucs-2", "");

    return names;
  }

  /**
   * 指定のエンコーディング名がUnicodeエンコーディングを示しているか
   */
  public static boolean isUnicodeEncoding(String name) {
    // Lowercasing with a fixed locale makes the match independent of the default locale, so
    // "UTF-8" and "utf-8" both match; a null name throws NullPointerException.
    return UNICODE_ENCODING_NAMES.containsKey(name.toLowerCase(Locale.US));
  }

  /**
   * Shift_JIS(MS932互換)を表すエンコーディング名
   */
  private static final Hashtable SHIFTJIS_ENCODING_NAMES =
    getShiftJISEncodingNames();

  private static Hashtable getShiftJISEncodingNames() {
    Hashtable names = new Hashtable();

    names.put("sjis", "");

    names.put("ms932", "");
    names.put("cp942", "");
    names.put("cp942c", "");
    names.put("cp943", "");
    names.put("cp943c", "");

    names.put("windows-31j", "");
    names.put("cswindows31j", "");

    names.put("shift_jis", "");
    names.put("csshiftjis", "");

    names.put("x-sjis", "");
    names.put("ms_kanji", "");

    names.put("シフト符号化表現", "");
    names.put("pck", "");

    return names;
  }

  /**
   * 指定のエンコーディング名がShift_JIS(Cp932互換)を示しているか
   */
  public static boolean isShiftJISEncoding(String name) {
    // "MS932" lowercases to "ms932" and matches; the Japanese key has no case and matches only as
    // written.
    return SHIFTJIS_ENCODING_NAMES.containsKey(name.toLowerCase(Locale.JAPAN));
  }

  /**
   * 同じShift_JIS(Cp932互換)タイプのエンコーディングか
   */
  public static boolean equalsCodeSystemType(String name1, String name2) {
    // True only when both names are in the Shift_JIS family; two Unicode names such as "UTF-8" and
    // "UTF-8" still give false.
    return isShiftJISEncoding(name1) && isShiftJISEncoding(name2);
  }

  /**
   * 最適なJavaエンコード/デコード用エンコーディング名を取得する
   *
   * @param application アプリケーション内の指定
   * @param target 対象の文字コード
   *
   * @return JavaSE用のエンコーディング名
   */
  public static String getAppropriateEncoding(String application,
                                              String target) {
    if (application == null || application.length() == 0) {
      application = getDefaultEncodingName();
    }

    if (target == null || target.length() == 0) {
      target = getDefaultEncodingName();
    }

    // ("MS932", "Shift_JIS") returns "MS932" because both names are in the table; ("MS932",
    // "UTF-8") returns "UTF-8"; (null, "EUC-JP") returns "EUC-JP" after the default fills the
    // application side.
    return equalsCodeSystemType(application, target) ? application : target;
  }

  /**
   * 文字列をバイト列にエンコードする
   *
   * @param s 変換文字列
   *
   * @return バイト列
   */
  public static byte[] encode(String s) {
    // Uses the platform default encoding, so the same string can give different bytes on different
    // hosts.
    return s.getBytes();
  }

  /**
   * 文字列をバイト列にエンコードする
   *
   * @param s 変換文字列
   * @param charsetName エンコーディング名
   *
   * @return バイト列
   *
   * @exception UnsupportedEncodingException サポートされていないエンコーディング指定
   */
  public static byte[] encode(String s,
                              String charsetName)
    throws UnsupportedEncodingException {

    return s.getBytes(charsetName);
  }

  /**
   * バイト列を文字列にデコードする
   *
   * @param bytes デコード対象のバイト列
   *
   * @return デコードした文字列
   */
  public static String decode(byte[] bytes) {
    // Decodes with the platform default encoding, the same one used by the one-argument encode.
    return new String(bytes);
  }

  /**
   * バイト列を文字列にデコードする
   *
   * @param bytes デコード対象のバイト列
   * @param charsetName エンコーディング名
   *
   * @return デコードした文字列
   *
   * @exception UnsupportedEncodingException サポートされていないエンコーディング指定
   */
  public static String decode(byte[] bytes,
                              String charsetName)
    throws UnsupportedEncodingException {

    return new String(bytes, charsetName);
  }

  /**
   * デフォルトのエンコーディング名を取得する
   *
   * @return JavaSE用のエンコーディング名
   */
  public static String getDefaultEncodingName() {
    // Reads the default through the JDK-internal sun.io converter API.
    return ByteToCharConverter.getDefault().getCharacterEncoding();
  }

  /**
   * 標準的なエンコーディング名を取得する
   *
   * @param name エンコーディング名
   *
   * @return JavaSE用のエンコーディング名
   *
   * @exception UnsupportedEncodingException サポートされていないエンコーディング指定
   */
  public static String getCanonicalEncodingName(String name)
    throws UnsupportedEncodingException {

    // Resolves an alias to the converter's own encoding name; an unknown name raises
    // UnsupportedEncodingException.
    return ByteToCharConverter.getConverter(name).
      getCharacterEncoding();
  }
}
