/*
 * Holds one query variable, located by column, condition and variable index, with a type code,
 * prompt, default and entered value, and renders it as SQL literal text. setType accepts only the
 * five type codes, or any number, which maps to numeric. setValue checks a value against the
 * current type before storing it. getValue picks the entered value or else the default and renders
 * it: strings get wildcards translated and quotes doubled inside single quotes, date and time
 * types are normalised and wrapped in #, numbers pass a parse check, and anything unparseable
 * becomes empty. Ordering uses only the three indexes, while equality and hashing use toString and
 * so compare every field.
 */
package jp.co.cybelio.vrq.om;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.cybelio.vrq.QueryVariableFormatException;

/**
 * Victoria Queryのクエリ変数を格納するクラス
 * <p>
 * ソート順
 * <blockquote><code>colIndex==,condIndex==,index==</code>
 * </blockquote>
 * <p>
 * 型の指定は{@link #AVAILABLE_TYPE}を参照
 *
 */
public class QueryVariable implements Serializable, Cloneable, Comparable {
	private static final long serialVersionUID = 6675792849958491757L;

	/**
	 * Column and condition index start at -1; with index they form the sort key for compareTo and
	 * the lookup key in QueryVariableSet.
	 */
	private int columnIndex;
	private int conditionIndex;
	private int index;
	/**
	 * Only the constructor, setType and clone assign this, so it is always one of the upper-case
	 * AVAILABLE_TYPE codes.
	 */
	private String type;
	private String prompt;
	private String defaultValue;
	/**
	 * Null means nothing entered, which differs from an entered empty string.
	 */
	private String value;

	/** 文字型 */
	public static final String TYPE_STRING = "X";
	/** 日付型 */
	public static final String TYPE_DATE = "D";
	/** 時間型 */
	public static final String TYPE_TIME = "T";
	/** 年月日時分秒型 */
	public static final String TYPE_DATETIME = "S";
	/** 数値型 */
	public static final String TYPE_NUMERIC = "N";
	/** 型の種類(取りうる値) */
	private static final String[] AVAILABLE_TYPE = new String[]{
		TYPE_STRING, TYPE_DATE, TYPE_TIME, TYPE_DATETIME, TYPE_NUMERIC
	};

	/**
	 * Patterns are tried in order, and the first of each list is the form every accepted value is
	 * rewritten into.
	 */
	private static final String[] DATE_FORMAT = new String[]{
		"yyyy-MM-dd", "yyyy/MM/dd"};
	private static final String[] TIME_FORMAT = new String[]{
		"HH:mm:ss", "HH:mm"};
	private static final String[] DATETIME_FORMAT = new String[]{
		"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
		"yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm"};
	
	/** アスタリスク because not using Regex's pattern */
	private static final String ASTERISK = "*";
	/** 疑問符 because not using Regex's pattern */
	private static final String QUESTION_MARK = "?";
	/** パーセント because not using Regex's pattern */
	private static final String PERCENT = "%";
	/** アンダースコア because not using Regex's pattern */
	private static final String UNDER_SCORE = "_";
	/** 単一引用符(くぉて) because not using Regex's pattern */
	private static final String QUOTE = "'";
	/** 日時の囲み記号 */
	private static final String DATE_SEPARATOR = "#";
	/**
	 * 空のインスタンスの作成
	 * デフォルトは
	 * 型が{@link #TYPE_STRING}、columnIndex,conditionIndexは-1、indexは0
	 */
	public QueryVariable() {
		columnIndex = -1;
		conditionIndex = -1;
		index = 0;
		type = TYPE_STRING;
		prompt = "";
		defaultValue = "";
		value = null;
	}
	/**
	 * @return クエリ列インデックス[0-n]
	 */
	public int getColumnIndex() {
		return columnIndex;
	}
	/**
	 * @param columnIndex クエリ列インデックス[0-n]
	 */
	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}
	/**
	 * @return クエリ列条件インデックス[0-n]
	 */
	public int getConditionIndex() {
		return conditionIndex;
	}
	/**
	 * @param conditionIndex クエリ列条件インデックス[0-n]
	 */
	public void setConditionIndex(int conditionIndex) {
		this.conditionIndex = conditionIndex;
	}
	/**
	 * @return クエリ変数インデックス[0-n]
	 */
	public int getIndex() {
		return index;
	}
	/**
	 * @param index クエリ変数インデックス[0-n]
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	/**
	 * Setter に不正な型が指定された場合、型はサイレントに
	 * 変更されない。(初期値はTYPE_STRING)
	 * @return 型（文字列）
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type 型で定義された型（文字列）の文字列
	 */
	public void setType(String type) {
		// Null or empty input leaves the type unchanged.
		if (type == null || type.length() == 0) {
			return;
		}
		String dstType = type;
		try {
			// 単なる数値が入っていた場合、TYPE_NUMERIC に変換
			Double.parseDouble(type);
			// Any parseable number, such as "1" or "2.5", selects TYPE_NUMERIC.
			dstType = TYPE_NUMERIC;
		} catch (NumberFormatException nfe) {
			// Unparseable text longer than one character is ignored; a single character must match
			// a code case-insensitively, so "d" is stored as "D".
			if (dstType.length() > 1) {
				return;
			}
		}
		// ありえない値
		boolean available = false;
		for (int i = 0; i < AVAILABLE_TYPE.length; i++) {
			if (dstType.equalsIgnoreCase(AVAILABLE_TYPE[i])) {
				available = true;
				break;
			}
		}
		if (!available) {
			return;
		}
		// Changing the type does not re-check a value already stored.
		this.type = dstType.toUpperCase();
	}
	/**
	 * @return プロンプト
	 */
	public String getPrompt() {
		return prompt;
	}
	/**
	 * @param prompt プロンプト
	 */
	public void setPrompt(String prompt) {
		if (prompt == null) {
			this.prompt = "";
		} else {
			this.prompt = prompt;
		}
	}
	/**
	 * @return 初期値
	 */
	public String getDefaultValue() {
		return defaultValue;
	}
	/**
	 * @param defaultValue 初期値
	 */
	public void setDefaultValue(String defaultValue) {
		if (defaultValue == null) {
			this.defaultValue = "";
		} else {
			this.defaultValue = defaultValue;
		}
	}
	/**
	 * @return 指定値（文字列）。無指定の場合、
	 *         {@link #getDefaultValue()}の初期値を返す。
	 */
	public String getValue() {
		String ret = null;
		if (value == null) {
			ret = getDefaultValue();
		} else {
			ret = value;
		}
		
		// An empty value or default renders as "" with no quotes, so an entered "" never becomes
		// ''.
		if (ret.length() == 0) {
			return "";
		}
		
		if (type.equals(TYPE_STRING)) {
			return convertWildCard(ret);
		} else if (type.equals(TYPE_DATE) || type.equals(TYPE_TIME)
				|| type.equals(TYPE_DATETIME)) {
			try {
				// A value that no longer matches the type's formats, for example after setType,
				// renders as "".
				return convertDateTime(type, ret);
			} catch (QueryVariableFormatException qvife) {
				return "";
			}
		} else if (type.equalsIgnoreCase(TYPE_NUMERIC)) {
			try {
				// The numeric text is returned exactly as given, so "1e3" stays "1e3".
				Double.parseDouble(ret);
			} catch (NumberFormatException nfe) {
				return "";
			}
			return ret;
		} else {		// ???? 未対応の型。ここに来たら変だ
			return "";
		}
	}
	/**
	 * 指定された値を設定する。
	 * 日付型や時間型の場合、形式があっているかどうか確認する
	 * 
	 * @param value 指定値
	 * @throws QueryVariableFormatException 型に合わない値
	 */
	public void setValue(String value)
		throws QueryVariableFormatException {

		// 型チェック
		if (!checkValue(type, value)) {
			return;
		}
		this.value = value;
	}
	/**
	 * 指定された値をクリアする
	 *
	 */
	public void clearValue() {
		this.value = null;
	}
	/**
	 * 値が格納されているかどうか
	 * <p>
	 * defaultValue = "", value = null と
	 * defaultValue = "ｱｻﾞｻﾞ", value = "" は異なるものとして扱う
	 * @return true:値が格納されている
	 *         false:値が入っていない
	 */
	public boolean isFilled() {
		return isFilled(false);
	}

	/**
	 * 値が格納されているかどうか
	 * <p>
	 * defaultValue = "", value = null と
	 * defaultValue = "ｱｻﾞｻﾞ", value = "" は異なるものとして扱う
	 * @param useDefault デフォルト値を入力とみなすか
	 *                  どうかのフラグ
	 * @return true:値が格納されている
	 *         false:値が入っていない
	 */
	public boolean isFilled(boolean useDefault){
		// With useDefault, a non-empty default counts as filled; in both modes an entered ""
		// counts, because only null means empty.
		if (useDefault) {
			if (defaultValue.length() > 0) {
				return true;
			}
			if (value != null) {
				return true;
			}
		} else {
			if (value != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * オブジェクト比較
	 * <p>
	 * ソート順
	 * <blockquote><code>colIndex==,condIndex==,index==</code>
	 * </blockquote>
	 */
	public int compareTo(Object o) {
		// A non-QueryVariable argument causes ClassCastException. Only the three indexes are
		// compared, so variables that differ only in type, prompt or value compare as 0.
		QueryVariable qv = (QueryVariable)o;
		if (columnIndex < qv.getColumnIndex()) {
			return -1;
		} else if (columnIndex > qv.getColumnIndex()) {
			return 1;
		} else if (conditionIndex < qv.getConditionIndex()) {
			return -1;
		} else if (conditionIndex > qv.getConditionIndex()) {
			return 1;
		}
		if (index < qv.getIndex()) {
			return -1;
		} else if (index > qv.getIndex()) {
			return 1;
		} else {
			return 0;
		}
	}
	
	public int hashCode() {
		// The hash comes from toString, which lists the class name and every field, keeping it
		// consistent with equals.
		return toString().hashCode();
	}
	
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof QueryVariable)) {
			return false;
		}
		
		QueryVariable qv = (QueryVariable)obj;
		String str = qv.toString();
		if (str == null) {
			if (toString() != null) {
				return false;
			}
		} else {
			if (!toString().equals(str)) {
				return false;
			}
		}
		return true;
	}

	/*
	 * @see java.lang.Object#clone()
	 */
	public Object clone() throws CloneNotSupportedException {
		// Every field is an int or an immutable String, so the copy shares no mutable state with
		// the original.
		QueryVariable qv = (QueryVariable)super.clone();
		qv.columnIndex = columnIndex;
		qv.conditionIndex = conditionIndex;
		qv.index = index;
		qv.type = type;
		qv.prompt = prompt;
		qv.defaultValue = defaultValue;
		qv.value = value;
		return qv;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(getClass().getName());
		sb.append("[columnIndex=");
		sb.append(columnIndex);			// int
		sb.append(",conditionIndex=");
		sb.append(conditionIndex);		// int
		sb.append(",index=");
		sb.append(index);				// int
		sb.append(",type=\"");
		sb.append(type);
		sb.append("\",prompt=\"");
		sb.append(prompt);
		sb.append("\",defaultValue=\"");
		sb.append(defaultValue);
		sb.append("\",value=");
		// A null value prints bare while any other value is quoted, so null and "null" give
		// different strings and so compare unequal.
		if (value == null) {
			sb.append(value);
		} else {
			sb.append("\"");
			sb.append(value);
			sb.append("\"");
		}
		sb.append("]");
		return sb.toString();
	}
	/**
	 * アスタリスクやクエスチョンなどのワイルドカードをSQLのワイルドカード
	 * (パーセント、アンダースコア)に書き換え、単一引用符で囲む
	 * @param val 文字列
	 * @return ワイルドカードが書き換えられた文字列
	 */
	private static String convertWildCard(String val) {

		// Existing % and _ characters pass through unchanged, so they also act as SQL wildcards.
		// Example: it's a*b? becomes it''s a%b_ and then 'it''s a%b_'.
		StringBuffer sb = new StringBuffer(val);
		int pos = -1;

		while ((pos = sb.indexOf(ASTERISK)) >= 0) {
			sb = sb.replace(pos, pos + 1, PERCENT);
		}
		while ((pos = sb.indexOf(QUESTION_MARK)) >= 0) {
			sb = sb.replace(pos, pos + 1, UNDER_SCORE);
		}

		// 値の中の単一引用符は二重にする
		for (int i = sb.length() - 1; i >= 0; i--) {
			if (sb.charAt(i) == '\'') {
				sb.insert(i, QUOTE);
			}
		}

		sb.insert(0, QUOTE);
		sb.append(QUOTE);
		return sb.toString();
	}

	/**
	 * yyyy/MM/dd等の形式をyyyy-MM-ddへ書き換える
	 *  <p>
	 *  対応形式は 
	 *  <ul><li>{@link #DATE_FORMAT}
	 *      </li><li>{@link #TIME_FORMAT}
	 *      </li><li>{@link #DATETIME_FORMAT}
	 *      </li>
	 *  </ul>
	 *  日付として「置き換え不正」となった場合例外を投げる
	 * @param type 型タイプ
	 * @param val 日時文字列
	 * @return 各形式の先頭の書式で統一し#で囲んだ文字列
	 */
	private static String convertDateTime(String type, String val)
			throws QueryVariableFormatException {
		
		String[] format = null;
		
		if (type.equals(TYPE_DATE)) {
			format = DATE_FORMAT;
		} else if (type.equals(TYPE_TIME)) {
			format = TIME_FORMAT;
		} else if (type.equals(TYPE_DATETIME)) {
			format = DATETIME_FORMAT;
		} else {
			// ???? 仕様外
			return "";
		}

		// Whichever pattern matches, the result is written in format[0]. Example for TYPE_TIME:
		// "9:05" fails "HH:mm:ss" because the seconds are missing, matches "HH:mm", and comes out
		// as #09:05:00#.
		SimpleDateFormat baseFormat = new SimpleDateFormat(format[0]);		
		SimpleDateFormat sdf = null;
		Date dt = null;
		String ret = "";
		for (int i = 0; i < format.length; i++) {
			ret = "";
			sdf = new SimpleDateFormat(format[i]);
			try {
				// parse(String) may stop before the end of the text, so trailing characters after
				// a matching prefix are accepted.
				dt = sdf.parse(val);
			} catch (ParseException pe) {
				continue;
			}
			ret = baseFormat.format(dt);
			break;
		}
		// An empty result means no pattern matched, and the message names the type that failed.
		if (ret.equals("")) {
			String msg = "";
			if (type.equals(TYPE_DATE)) {
				msg = "Invalid Date Format ["+val+"]";
			} else if (type.equals(TYPE_TIME)) {
				msg = "Invalid Time Format ["+val+"]";
			} else if (type.equals(TYPE_DATETIME)) {
				msg = "Invalid DataTime Format ["+val+"]";
			}
			throw new QueryVariableFormatException(msg);
		}
		
		return DATE_SEPARATOR+ret+DATE_SEPARATOR;
	}
	
	private static boolean checkValue(String type, String value)
			throws QueryVariableFormatException {

		// Any string is accepted for "X", and null, which leaves no value, for every type.
		if (value == null || type.equals(TYPE_STRING)) {
			return true;
		} else if (type.equals(TYPE_DATE) || type.equals(TYPE_TIME)
				|| type.equals(TYPE_DATETIME)) {
			// The converted text is discarded; the call is made only so a bad date or time throws.
			convertDateTime(type, value);
		} else if (type.equals(TYPE_NUMERIC)) {
			try {
				Double.parseDouble(value);
			} catch (NumberFormatException nfe) {
				String msg = "Invalid Numeric Format ["+value+"]";
				throw new QueryVariableFormatException(msg);
			}
		}
		return true;
	}
}
