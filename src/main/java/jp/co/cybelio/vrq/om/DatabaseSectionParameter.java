/*
 * Represents one key/value entry of a DATABASE section, typed either as a URL parameter or as a
 * driver property. toString writes it as "key=value" or "[key]=value", and parse reads those two
 * forms back, so the text form moves entries between lists and copies. The type is always one of
 * the two constants, the key must be non-empty once set through setKey, and a null value becomes
 * "". equals and hashCode both work on the text form.
 */
package jp.co.cybelio.vrq.om;

import java.io.Serializable;
import java.text.MessageFormat;
import java.text.ParseException;

/**
 * VRQファイルのDATABASEセクションのパラメータに対応するBeanです．<br>
 * 
 */
public class DatabaseSectionParameter implements Serializable, Cloneable {
	
	/**
	 * for Serializable
	 */
	private static final long serialVersionUID = 964345464739367688L;
	
	
	/**
	 * URLパラメータ
	 */
	public static final int TYPE_URL_PARAMETER = 0;
	
	
	/**
	 * ドライバプロパティ
	 */
	public static final int TYPE_DRIVER_PROPERTY = 1;
	
	
	/**
	 * URLパラメータフォーマットパターン
	 */
	private static final String FORMAT_URL_PARAMETER = "{0}={1}";
	
	
	/**
	 * ドライバプロパティフォーマットパターン
	 */
	private static final String FORMAT_DRIVER_PROPERTY = "[{0}]={1}";
	
	
	/**
	 * Marks the pair of enclosing quotes that parse strips off.
	 */
	private static final String DOUBLE_QUOTE = "\"";
	
	
	/**
	 * パラメータタイプ
	 */
	private int type;
	
	
	/**
	 * キー
	 */
	private String key;
	
	
	/**
	 * 値
	 */
	private String value;
	
	
	/**
	 * デフォルトコンストラクタ
	 */
	public DatabaseSectionParameter() {
		// Leaves key as "", which only this constructor can do, because setKey rejects empty keys.
		super();
		
		type = TYPE_URL_PARAMETER;
		key = "";
		value = "";
	}
	
	
	/**
	 * コンストラクタ
	 * 
	 * @param type パラメータタイプ
	 * @param key キー
	 * @param value 値
	 */
	public DatabaseSectionParameter(int type, String key, String value) {
		// setKey throws IllegalArgumentException for a null or empty key, so construction fails.
		this();
		
		setType(type);
		setKey(key);
		setValue(value);
	}
	
	
	/**
	 * パラメータタイプを返す．
	 * 
	 * @return パラメータタイプ
	 */
	public int getType() {
		return type;
	}
	
	
	/**
	 * パラメータタイプを設定する．
	 * 
	 * @param type パラメータタイプ
	 */
	public void setType(int type) {
		// Any value other than TYPE_DRIVER_PROPERTY becomes TYPE_URL_PARAMETER; setType(5) stores
		// 0.
		if(type == TYPE_DRIVER_PROPERTY) {
			this.type = TYPE_DRIVER_PROPERTY;
		} else {
			this.type = TYPE_URL_PARAMETER;
		}
	}
	
	
	/**
	 * キーを返す．
	 * 
	 * @return キー
	 */
	public String getKey() {
		return key;
	}
	
	
	/**
	 * キーを設定する．
	 * 
	 * @param key キー
	 */
	public void setKey(String key) {
		if(key == null || key.length() == 0) {
			throw new IllegalArgumentException("key not specified.");
		}
		this.key = key;
	}
	
	
	/**
	 * 値を返す．
	 * 
	 * @return 値
	 */
	public String getValue() {
		return value;
	}
	
	
	/**
	 * 値を設定する．
	 * 
	 * @param value 値
	 */
	public void setValue(String value) {
		if(value == null) {
			this.value = "";
		} else {
			this.value = value;
		}
	}
	
	
	/**
	 * ハッシュコード値を返す．
	 * 
	 * @return ハッシュコード
	 */
	public int hashCode() {
		return toString().hashCode();
	}
	
	
	/**
	 * オブジェクトの等価性を判断する．
	 * 
	 * @param obj 比較対象オブジェクト
	 * @return オブジェクトが等しい場合true
	 */
	public boolean equals(Object obj) {
		if(obj == null) {
			return false;
		}
		
		if(!(obj instanceof DatabaseSectionParameter)) {
			return false;
		}
		
		DatabaseSectionParameter dsp = (DatabaseSectionParameter)obj;
		String str = dsp.toString();
		
		if(str == null) {
			if(toString() != null) {
				return false;
			}
		} else {
			// Two entries are equal when type, key and value give the same text, e.g. both
			// "[user]=u".
			if(!toString().equals(str)) {
				return false;
			}
		}
		
		return true;
	}
	
	
	/**
	 * 自分のコピーを返す．
	 * 
	 * @return 自分のコピーオブジェクト
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
		DatabaseSectionParameter dsp = (DatabaseSectionParameter)super.clone();
		
		dsp.type = type;
		dsp.key = key;
		dsp.value = value;
		
		return dsp;
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		Object[] args = {key, value};
		
		if(type == TYPE_DRIVER_PROPERTY) {
			// The key and value are Strings, so MessageFormat inserts them as they are, without
			// number or date formatting.
			sb.append(MessageFormat.format(FORMAT_DRIVER_PROPERTY, args));
		} else {
			sb.append(MessageFormat.format(FORMAT_URL_PARAMETER, args));
		}
		
		return sb.toString();
	}
	
	
	/**
	 * 入力文字列を解析する．
	 * 
	 * @param source 入力文字列
	 * @return 解析が成功した場合DatabaseSectionParameterオブジェクトを返す．失敗した場合null
	 */
	public static DatabaseSectionParameter parse(String source) {
		// A null or empty source gives null instead of an exception.
		if(source == null || source.length() == 0) {
			return null;
		}
		
		//補正(前後に"で括られている)
		if(source.startsWith(DOUBLE_QUOTE) && source.endsWith(DOUBLE_QUOTE)) {
			// One pair of enclosing quotes is removed, so "\"a=b\"" is read as a=b.
			source = source.substring(1, source.length() - 1);
		}
			
		//ドライバプロパティ
		MessageFormat mf = new MessageFormat(FORMAT_DRIVER_PROPERTY);
		
		try {
			// The driver form is tried first because "[k]=v" would also match "{0}={1}", with the
			// key taken as "[k]"; "user=u" lacks the leading "[" and falls through to the URL
			// form.
			Object[] objs = mf.parse(source);
			
			if(objs.length == 2) {
				// Only ParseException is caught, so an IllegalArgumentException from the
				// constructor for an empty key reaches the caller.
				DatabaseSectionParameter dsp = new DatabaseSectionParameter(
									TYPE_DRIVER_PROPERTY,
									objs[0].toString(),
									objs[1].toString());
				return dsp;
			}
			
		} catch(ParseException pe) { ; }
		
		//URLパラメータ
		mf = new MessageFormat(FORMAT_URL_PARAMETER);
		
		try {
			// The key runs up to the first "=" and the value takes the rest, so "a=b=c" gives key
			// a and value "b=c".
			Object[] objs = mf.parse(source);
			
			if(objs.length != 2) {
				return null;
			}
			
			DatabaseSectionParameter dsp = new DatabaseSectionParameter(
												TYPE_URL_PARAMETER,
												objs[0].toString(),
												objs[1].toString());
			
			return dsp;
			
		} catch(ParseException pe) { ; }
		
		// Text that matches neither form gives null.
		return null;
	}
}
