/*
 * Wraps a string so it can be compared and searched without regard to case. Every constructor ends
 * in Text(Object), which keeps the text in value and an upper-cased copy in cmpval. Neither field
 * is reassigned after construction, and each transforming method returns a new Text. equals,
 * hashCode, compareTo, startsWith, endsWith and the index searches work on cmpval and upper-case
 * their argument. charAt, length, substring, regionMatches and toString work on the original
 * value.
 */
package jp.co.cybelio.vrq.sql.util;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

/** 文字列型のかわりに使える文字型を実現クラスです。大文字小文字の区別なく
 *  比較や文字列演算の実行にこのクラスでは対応します。
 */
public class Text implements Serializable {
	/** 内部で使用する表現。
	 */
	private String value;

	/** 大文字属性比較用
	 */
	private String cmpval;

	/** 空で始めましょう。
	 */
	public Text() {
		this("");
	}

	/** バイト配列より格納します。
	 */
	public Text(byte[] bytes) {
		// The bytes are decoded with the platform default charset.
		this(new String(bytes));
	}

	/** 指定箇所だけバイト配列から格納。
	 */
	public Text(byte[] bytes, int offset, int length) {
		this(new String(bytes, offset, length));
	}

	/** 指定箇所だけ指定名エンコード。
	 */
	public Text(byte[] bytes, int offset, int length, Object enc)
	throws UnsupportedEncodingException {
		// Any object serves as the encoding name through its toString; an unknown name throws
		// UnsupportedEncodingException.
		this(new String(bytes, offset, length, enc.toString()));
	}

	/** 指定エンコード。
	 */
	public Text(byte[] bytes, Object enc)
	throws UnsupportedEncodingException {
		this(new String(bytes, enc.toString()));
	}

	/** 文字配列より。
	 */
	public Text(char[] value) {
		this(new String(value));
	}

	/** 一部分を文字列化。
	 */
	public Text(char[] value, int offset, int count) {
		this(new String(value, offset, count));
	}

	/** キャストオペレータでもいい。
	 */
	public Text(Object obj) {
		// A null obj throws NullPointerException here; passing a Text copies its original text.
		String str = obj.toString();
		this.value = str;
		// Upper-cased once with the default locale, and every case-insensitive method compares
		// against this copy.
		this.cmpval = str.toUpperCase();
	}

	/** 位置文字を返す。
	 */
	public char charAt(int index) {
		return this.value.charAt(index);
	}

	/** 結合。
	 */
	public Text concat(Object s) {
		// The argument's toString is appended to the original text, and the result gets its own
		// fresh upper-cased copy.
		return new Text(this.value.concat(s.toString()));
	}

	/** 文字を。
	 */
	public static Text copyValueOf(char[] data) {
		return copyValueOf(data, 0, data.length);
	}

	/** 文字を一部出力。
	 */
	public static Text copyValueOf(char[] data, int offset, int count) {
		return new Text(String.copyValueOf(data, offset, count));
	}

	/** この値属性。
	 */
	public byte[] getBytes() {
		return this.value.getBytes();
	}

	/** この値属性の指定エンコーディング。
	 */
	public byte[] getBytes(Object enc)
	throws UnsupportedEncodingException {
		return value.getBytes(enc.toString());
	}

	/** 文字の配列を。
	 */
	public void getChars(int srcBegin, int srcEnd, char[] dst, int dstBegin) {
		this.value.getChars(srcBegin, srcEnd, dst, dstBegin);
	}

	/** このへんはdirty Implement。
	 */
	public Text intern() {
		// Only the inner string is interned; each call still returns a new Text.
		return new Text(this.value.intern());
	}

	/** 長さを返す。
	 */
	public int length() {
		return this.value.length();
	}

	/** 一部を文字列化。
	 */
	public Text substring(int beginIndex) {
		return substring(beginIndex, length());
	}

	/** 一部を文字列化。
	 */
	public Text substring(int beginIndex, int endIndex) {
		return new Text(this.value.substring(beginIndex, endIndex));
	}

	/** この値属性ののchar型配列。これは新規配列として複製される。
	 */
	public char[] toCharArray() {
		return this.value.toCharArray();
	}

	/** この値属性は小文字のみに変換される。
	 */
	public Text toLowerCase() {
		return new Text(this.value.toLowerCase());
	}

	/** このLocale。
	 */
	public Text toLowerCase(Locale locale) {
		return new Text(this.value.toLowerCase(locale));
	}

	/** この値属性は大文字のみ。
	 */
	public Text toUpperCase() {
		// Reuses the cached upper-cased copy instead of converting again.
		return new Text(cmpval);
	}

	/** この値属性の大文字属性。
	 */
	public Text toUpperCase(Locale locale) {
		return new Text(value.toUpperCase(locale));
	}

	/** 前後の空白を取り除く。
	 */
	public Text trim() {
		return new Text(value.trim());
	}

	/** 無駄にString関数を呼ぶだけ。
	 */
	public static Text valueOf(boolean b) {
		return new Text(String.valueOf(b));
	}

	/** 無駄にString関数を呼ぶだけ。
	 */
	public static Text valueOf(char c) {
		return new Text(String.valueOf(c));
	}

	/** 無駄にString関数を呼ぶだけ。
	 */
	public static Text valueOf(char[] data) {
		return new Text(String.valueOf(data));
	}

	/** 無駄にString関数を呼ぶだけ。
	 */
	public static Text valueOf(char[] data, int offset, int count) {
		return new Text(String.valueOf(data, offset, count));
	}

	/** 無駄にString関数を呼ぶだけ。
	 */
	public static Text valueOf(double d) {
		return new Text(String.valueOf(d));
	}

	/** 無駄にString関数を呼ぶだけ。
	 */
	public static Text valueOf(float f) {
		return new Text(String.valueOf(f));
	}

	/** 無駄にString関数を呼ぶだけ。
	 */
	public static Text valueOf(int i) {
		return new Text(String.valueOf(i));
	}

	/** 無駄にString関数を呼ぶだけ。
	 */
	public static Text valueOf(long l) {
		return new Text(String.valueOf(l));
	}

	/** 本クラスの標準文字列化メソッドで問題はない。
	 */
	public static Text valueOf(Object obj) {
		return new Text(String.valueOf(obj));
	}

	/** 特に文字列化メソッド。
	 */
	public String toString() {
		return value;
	}

	/** 大文字と小文字は区別しません。
	 */
	public boolean equals(Object anObject) {
		// Any object is compared through its toString, so a Text holding Select equals the String
		// SELECT. A null argument throws NullPointerException.
		return cmpval.equalsIgnoreCase(anObject.toString());
	}

	/** 大文字に変換した値で比較されます。
	 */
	public int compareTo(Object o) {
		// Orders by the upper-cased strings char by char, so abc and ABC compare as 0, and a sorts
		// before B.
		return this.cmpval.compareTo(o.toString().toUpperCase());
	}

	/** プレフィックスとして大文字小文字は区別しません。
	 */
	public boolean startsWith(char prefix) {
		return startsWith(String.valueOf(prefix));
	}

	/** 前方一致を調べる。大文字小文字は区別しません。
	 */
	public boolean startsWith(Object prefix) {
		// Both sides are upper-cased before matching, so a Text holding Select starts with sel.
		return this.cmpval.startsWith(prefix.toString().toUpperCase());
	}

	/** 後方一致を調べる。大文字小文字は区別しません。
	 */
	public boolean endsWith(char suffix) {
		return endsWith(String.valueOf(suffix));
	}

	/** 後方一致を調べる。大文字小文字は区別しません。
	 */
	public boolean endsWith(Object suffix) {
		return this.cmpval.endsWith(suffix.toString().toUpperCase());
	}

	/** 特定位置を示し。
	 */
	public int indexOf(int ch) {
		return indexOf(ch, 0);
	}

	/** 指定位置から文字を検索する。
	 */
	public int indexOf(int ch, int fromIndex) {
		// The index counts chars of cmpval, which line up with value only where upper-casing keeps
		// the length.
		return this.cmpval.indexOf(CTypes.toUpperCase((char) ch), fromIndex);
	}

	/** 文字列ならこちら。
	 */
	public int indexOf(Object s) {
		return indexOf(s, 0);
	}

	/** 指定位置から文字列を検索する。
	 */
	public int indexOf(Object s, int fromIndex) {
		return cmpval.indexOf(s.toString().toUpperCase(), fromIndex);
	}

	/** 終了位置で。
	 */
	public int lastIndexOf(int ch) {
		// Starting at the length searches the whole string, since String.lastIndexOf accepts a
		// start at or past the end.
		return lastIndexOf(ch, this.cmpval.length());
	}

	/** ここから。
	 */
	public int lastIndexOf(int ch, int fromIndex) {
		return cmpval.lastIndexOf(CTypes.toUpperCase((char) ch), fromIndex);
	}

	/** 文字列なら。
	 */
	public int lastIndexOf(Object s) {
		return lastIndexOf(s, this.cmpval.length());
	}

	/** 指定位置から後方へ文字列を検索する。
	 */
	public int lastIndexOf(Object s, int fromIndex) {
		return this.cmpval.lastIndexOf(s.toString().toUpperCase(), fromIndex);
	}

	/** リージョンを比較する。
	 */
	public boolean regionMatches(int toffset, Object other, int ooffset, int len) {
		// Matches against the original text with String's case-ignoring region compare, so the
		// offsets count chars of value, not of cmpval.
		return this.value.regionMatches(true, toffset, other.toString(), ooffset, len);
	}

	/** 大文字小文字を区別せずに文字を置換する。
	 */
	public Text replace(char oldChar, char newChar) {
		// When the old and new chars are the same, this Text is returned unchanged.
		if(oldChar == newChar)
			return this;

		// Positions are found in the upper-case copy and written into a copy of the original
		// chars, so every case of oldChar is replaced: 'a' with 'x' turns "AbA" into "xbx".
		// The copy is upper-cased char by char, so its positions match the original chars even
		// where a whole-string upper case is longer ("ß" gives "SS").
		char[] u = value.toCharArray();
		for(int k = 0; k < u.length; k++)
			u[k] = CTypes.toUpperCase(u[k]);
		String s = new String(u);
		char c = CTypes.toUpperCase(oldChar);
		int i = s.indexOf(c);
		// With no match, this same instance is returned.
		if(i < 0)
			return this;

		char[] b = value.toCharArray();
		// The first hit is written, then each search resumes just past the last write. newChar is
		// written in the case it was given.
		b[i++] = newChar;
		// The loop ends once i passes the end or indexOf finds no later match.
		while(i < b.length && (i = s.indexOf(c, i)) >= 0) {
			b[i++] = newChar;
		}
		// The char[] constructor builds a new upper-cased copy for the replaced text.
		return new Text(b);
	}

	/** 大文字化した値のハッシュ値。
	 */
	public int hashCode() {
		// Hashes the upper-cased copy, so abc and ABC hash alike, just as equals holds for them.
		return this.cmpval.hashCode();
	}
}
