package jp.co.cybelio.vrq.om;

import java.io.Serializable;

/**
 * VRQファイルのAPPLICATIONセクションに対応するBeanです．<br>
 *
 */
public class ApplicationSection implements Serializable, Cloneable, Section {
	
	/**
	 * for Serializable
	 */
	private static final long serialVersionUID = -8130614705609219912L;
	
	/**
	 * APPLICATIONセクションのタイトル
	 */
	public static final String SECTION_TITLE = "[APPLICATION]";
	
	/**
	 * 名称のキー
	 */
	public static final String KEY_NAME = "NAME";
	
	/**
	 * バージョンのキー
	 */
	public static final String KEY_VERSION = "VERSION";
	
	/**
	 * マルチバイトスペースのキー
	 */
	public static final String KEY_MBSPACE = "MBSPACE";
	
	/**
	 * エンコーディングのキー
	 */
	public static final String KEY_ENCODING = "ENCODING";
	
	
	/**
	 * デフォルトの名称．
	 */
	public static final String DEFAULT_APPLICATION_NAME = "Visual Formade for Query";
	
	/**
	 * デフォルトのバージョン．
	 */
	public static final String DEFAULT_APPLICATION_VERSION = "7.0";
	
	/**
	 * デフォルトのマルチバイトスペース．
	 */
	public static final String DEFAULT_APPLICATION_MBSPACE = "　";
	
	/**
	 * デフォルトのエンコーディング．
	 */
	public static final String DEFAULT_APPLICATION_ENCODING = "MS932";
	
	
	/**
	 * 名称
	 */
	private String name;
	
	/**
	 * バージョン
	 */
	private String version;
	
	/**
	 * マルチバイトスペース
	 */
	private String mbspace;
	
	/**
	 * エンコーディング
	 */
	private String encoding;
	
	
	/**
	 * デフォルトコンストラクタ
	 */
	public ApplicationSection() {
		super();
		
		//デフォルトオブジェクトの作成
		name = DEFAULT_APPLICATION_NAME;
		version = DEFAULT_APPLICATION_VERSION;
		mbspace = DEFAULT_APPLICATION_MBSPACE;
		encoding = DEFAULT_APPLICATION_ENCODING;
	}
	
	
	/**
	 * エンコーディングを除くコンストラクタ
	 * 
	 * @param name 名称
	 * @param version バージョン
	 * @param mbspace マルチバイトスペース
	 */
	public ApplicationSection(String name, String version, String mbspace) {
		super();
		
		//各フィールド値の設定
		setName(name);
		setVersion(version);
		setMbspace(mbspace);
		// Unlike the other constructors, this one leaves encoding as "", not MS932 and not
		// file.encoding; only the no-argument constructor fills in the DEFAULT_ values.
		setEncoding("");
	}
	
	
	/**
	 * コンストラクタ
	 * 
	 * @param name 名称
	 * @param version バージョン
	 * @param mbspace マルチバイトスペース
	 * @param encoding エンコーディング
	 */
	public ApplicationSection(String name, String version, String mbspace, String encoding) {
		super();
		
		//各フィールド値の設定
		setName(name);
		setVersion(version);
		setMbspace(mbspace);
		
		//デフォルトのファイルエンコーディングの設定
		if(encoding == null) {
			// A null encoding falls back to the JVM's file.encoding property; if that property is
			// unset, setEncoding stores "".
			setEncoding(System.getProperty("file.encoding"));
		} else {
			setEncoding(encoding);
		}
	}
	
	
	/**
	 * 名称を返す．
	 * 
	 * @return 名称
	 */
	public String getName() {
		return name;
	}
	
	
	/**
	 * 名称を設定する．
	 * 
	 * @param name 名称
	 */
	public void setName(String name) {
		// The setters turn null into "", so after construction no field is ever null and toString
		// never prints "null".
		if(name == null) {
			this.name = "";
		} else {
			this.name = name;
		}
	}
	
	
	/**
	 * バージョンを返す．
	 * 
	 * @return バージョン
	 */
	public String getVersion() {
		return version;
	}
	
	
	/**
	 * バージョンを設定する．
	 * 
	 * @param version バージョン
	 */
	public void setVersion(String version) {
		if(version == null) {
			this.version = "";
		} else {
			this.version = version;
		}
	}
	
	
	/**
	 * マルチバイトスペースを返す．
	 * 
	 * @return マルチバイトスペース
	 */
	public String getMbspace() {
		return mbspace;
	}
	
	
	/**
	 * マルチバイトスペースを設定する．
	 * 
	 * @param mbspace マルチバイトスペース
	 */
	public void setMbspace(String mbspace) {
		if(mbspace == null) {
			this.mbspace = "";
		} else {
			this.mbspace = mbspace;
		}
	}
	
	
	/**
	 * エンコーディングを返す．
	 * 
	 * @return エンコーディング
	 */
	public String getEncoding() {
		return encoding;
	}
	
	
	/**
	 * エンコーディングを設定する．
	 * 
	 * @param encoding エンコーディング
	 */
	public void setEncoding(String encoding) {
		if(encoding == null) {
			this.encoding = "";
		} else {
			this.encoding = encoding;
		}
	}
	
	
	/**
	 * セクションのタイプを返す．<br>
	 * 
	 * @return セクションのタイプ
	 * @see jp.co.cybelio.vrq.om.Section#getSectionType()
	 */
	public int getSectionType() {
		return TYPE_APPLICATION;
	}
	
	
	/**
	 * ハッシュコード値を返す．
	 * 
	 * @return ハッシュコード
	 */
	public int hashCode() {
		// This is derived from the same string that equals compares, so equal objects always share
		// a hash code.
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
		
		if(!(obj instanceof ApplicationSection)) {
			return false;
		}
		
		ApplicationSection as = (ApplicationSection)obj;
		String str = as.toString();
		
		// toString here always returns a non-null string, so in practice this is a plain string
		// comparison. The text starts with the runtime class name, so a subclass never equals a
		// base instance with the same fields.
		if(str == null) {
			//私が非nullの場合それは等しくない
			if(toString() != null) {
				return false;
			}
		} else {
			//文字列表現が異なる場合等しくない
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
		// super.clone already copies every field. The Strings are immutable, so sharing them with
		// the original is harmless.
		ApplicationSection as = (ApplicationSection)super.clone();
		
		//各フィールドのセット
		as.name = name;
		as.version = version;
		as.mbspace = mbspace;
		as.encoding = encoding;
		
		return as;
	}
	
	
	/**
	 * 文字列表現を返す．
	 * 
	 * @return 文字列表現
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(this.getClass().getName());
		sb.append("[");
		sb.append("name=\"").append(name).append("\",");
		sb.append("version=\"").append(version).append("\",");
		sb.append("mbspace=\"").append(mbspace).append("\",");
		sb.append("encoding=\"").append(encoding).append("\"");
		sb.append("]");
		return sb.toString();
	}
}
