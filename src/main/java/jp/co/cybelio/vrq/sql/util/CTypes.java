/*
 * Classifies and converts single chars, mostly by passing them to Character. The exceptions are
 * chars at or above 0x80: each counts as an identifier start and part, and never as a digit.
 */
package jp.co.cybelio.vrq.sql.util;

/** 個々の文字が特定の項目に合致するかテストします。
 *
 *  <ul>
 *   <li>Character以外の文字クラスを使わずに文字データ処理を行う</li>
 *   <li>0x80以上の文字は識別子文字として扱い、数字としては扱わない</li>
 *  </ul>
 */
public class CTypes {
	private CTypes() {}

	/** 空白文字かどうかを判定します。
	 */
	public static boolean isWhitespace(final char c) {
		return Character.isWhitespace(c);
	}

	/** 識別子の先頭に使える文字かどうかを判定します。
	 */
	public static boolean isIdentifierStart(final char c) {
		// (int) c & 0xffff is the char's code from 0 to 65535, so a kana char is accepted here
		// before Character is asked.
		return (((int) c &0xffff) >= 0x80) || Character.isJavaIdentifierStart(c);
	}

	/** 識別子の一部に使える文字かどうかを判定します。
	 */
	public static boolean isIdentifierPart(final char c) {
		return (((int) c &0xffff) >= 0x80) || Character.isJavaIdentifierPart(c);
	}

	/** ASCIIの数字かどうかを判定します。
	 */
	public static boolean isDigit(final char c) {
		// An Arabic-Indic digit fails this test even though Character.isDigit accepts it.
		return (((int) c &0xffff) < 0x80) && Character.isDigit(c);
	}

	/** 指定基数での文字の数値を返します。
	 */
	public static int digit(final char c, int radix) {
		// Unlike isDigit, this is not limited to ASCII, so it can return a value for a char that
		// isDigit rejects.
		return Character.digit(c, radix);
	}

	/** 小文字に変換します。
	 */
	public static char toLowerCase(final char c) {
		return Character.toLowerCase(c);
	}

	/** 大文字に変換します。
	 */
	public static char toUpperCase(final char c) {
		return Character.toUpperCase(c);
	}
}
