/*
 * Holds the settings of one DATABASE section: connection strings, library paths, two ordered lists
 * of DatabaseSectionParameter (URL parameters and driver properties), join-format and runtime-mode
 * codes, ODBC fields, and an ordered list of DatabaseSubSection tables. String setters turn null
 * into "", so getters never return null. The parameter lists are filled either from text through
 * DatabaseSectionParameter.parse or one key at a time, and each list keeps a key at most once.
 * getUrl fills the URL parameter values, in list order, into the database URL. hashCode gathers
 * the fields into one string, and toString and equals are built on that hash.
 */
package jp.co.cybelio.vrq.om;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Properties;

/**
 * VRQファイルのDATABASEセクションに対応するBeanです．
 * 
 */
public class DatabaseSection implements Serializable, Cloneable, Section {

	/**
	 * for Serializable
	 */
	private static final long serialVersionUID = -56649965826842926L;
	
	/**
	 * DATABASEセクションのタイトル
	 */
	public static final String SECTION_TITLE = "[DATABASE]";
	
	/**
	 * データベースの種類のキー
	 */
	public static final String KEY_KIND = "KIND";
	
	/**
	 * JDBCのキー
	 */
	public static final String KEY_JDBC = "JDBC";
	
	/**
	 * ライブラリパスのキー(postfix *)
	 */
	public static final String KEY_LIBRARYPATH_PREFIX = "LIBRARYPATH";
	
	/**
	 * クラス名
	 */
	public static final String KEY_CLASSNAME = "CLASSNAME";
	
	/**
	 * パラメータ指定のないデータベースURLのキー
	 */
	public static final String KEY_DATABASEURL = "DATABASEURL";
	
	/**
	 * URLパラメータまたはドライバプロパティのキー(postfix *)
	 */
	public static final String KEY_PARAM_PREFIX = "PARAM";
	
	/**
	 * テーブルの結合形式のキー
	 */
	public static final String KEY_FORMAT = "FORMAT";
	
	/**
	 * 実行時モードのキー
	 */
	public static final String KEY_RTMODE = "RTMODE";
	
	
	//===============================================================
	//ODBC用設定項目
	//===============================================================
	
	/**
	 * 接続ドライバ設定情報のキー
	 */
	public static final String KEY_CONNECT = "CONNECT";
	
	/**
	 * 接続設定情報のキー
	 */
	public static final String KEY_DBQ = "DBQ";
	
	/**
	 * テーブル数のキー
	 */
	public static final String KEY_TABLE_COUNT = "TABLE_COUNT";
	
	//===============================================================
	
	
	/**
	 * JDBC-ODBC Bridge using
	 */
	public static final String KIND_ODBC = "ODBC";
	
	/**
	 * テーブルの結合形式(未定義)
	 */
	public static final int JOIN_FORMAT_UNDEFINED = -99;
	
	/**
	 * テーブルの結合形式(自動判断)
	 */
	public static final int JOIN_FORMAT_AUTO = -1;
	
	/**
	 * テーブルの結合形式(外部結合のみ)
	 */
	public static final int JOIN_FORMAT_0 = 0;
	
	/**
	 * テーブルの結合形式(1ｾｸｼｮﾝの中で最後のﾃｰﾌﾞﾙのみ内部結合)
	 */
	public static final int JOIN_FORMAT_1 = 1;
	
	/**
	 * テーブルの結合形式(各ｾｸｼｮﾝとも最後のﾃｰﾌﾞﾙは内部結合)
	 */
	public static final int JOIN_FORMAT_2 = 2;
	
	/**
	 * テーブルの結合形式(各ｾｸｼｮﾝとも全テーブル内部結合)
	 */
	public static final int JOIN_FORMAT_3 = 3;
	
	/**
	 * テーブルの結合形式
	 */
	public static final int JOIN_FORMAT_4 = 4;

	/**
	 * 実行時モード(未定義)
	 */
	public static final int RTMODE_UNDEFINED = -99;
	
	/**
	 * 実行時モード(ﾌﾟﾛﾊﾟﾃｨファイルを読み込まない)
	 */
	public static final int RTMODE_IGNORE_PROPERTY_FILE = 0;
	
	/**
	 * 実行時モード(ﾌﾟﾛﾊﾟﾃｨファイルを読み込む)
	 */
	public static final int RTMODE_USE_PROPERTY_FILE = 1;
	
	
	/**
	 * Sun JDBC-ODBC Bridge ドライバクラス名
	 */
	public static final String SUN_ODBC_JDBC_CLASSNAME = "sun.jdbc.odbc.JdbcOdbcDriver";
	
	
	/**
	 * データベースの種類
	 */
	private String kind;
	
	/**
	 * JDBCドライバ
	 */
	private String jdbc;
	
	/**
	 * ライブラリパスのリスト
	 */
	private ArrayList libraryPaths;
	
	/**
	 * クラス名
	 */
	private String className;
	
	/**
	 * パラメータが指定されていないデータベースURL
	 */
	private String databaseUrl;
	
	/**
	 * URLパラメータ
	 */
	private ArrayList urlParameters;
	
	/**
	 * ドライバプロパティ
	 */
	private ArrayList driverProperties;
	
	/**
	 * テーブルの結合形式
	 */
	private int format;
	
	/**
	 * 実行時モード
	 */
	private int rtmode;
	
	
	//===============================================================
	//ODBC用設定項目
	//===============================================================
	
	/**
	 * 接続ドライバ設定情報
	 */
	private String connect;
	
	/**
	 * 接続設定情報
	 */
	private String dbq;
	
	/**
	 * DSNファイルパス
	 */
	private String fileDsnPath;
	
	//===============================================================
	
	
	/**
	 * DatabaseSubSectionクラスのコレクション
	 */
	private ArrayList subSections;
	
	
	/**
	 * デフォルトコンストラクタ
	 */
	public DatabaseSection() {
		// format and rtmode start at the -99 UNDEFINED codes, which only this constructor can set,
		// because setFormat and setRtmode replace any value outside their accepted sets.
		super();
		
		kind = KIND_ODBC;
		jdbc = "";
		// Every list starts empty rather than null, because the accessors, hashCode and clone
		// iterate them without null checks.
		libraryPaths = new ArrayList();
		className = "";
		databaseUrl = "";
		urlParameters = new ArrayList();
		driverProperties = new ArrayList();
		format = JOIN_FORMAT_UNDEFINED;
		rtmode = RTMODE_UNDEFINED;
		connect = "";
		dbq = "";
		fileDsnPath = "";
		
		subSections = new ArrayList();
	}
	
	
	/**
	 * データベースの種類を返す．
	 * 
	 * @return データベースの種類 
	 */
	public String getKind() {
		return kind;
	}
	
	
	/**
	 * データベースの種類を設定する．
	 * 
	 * @param kind データベースの種類
	 */
	public void setKind(String kind) {
		if(kind == null) {
			// Unlike the other string setters, a null kind falls back to KIND_ODBC instead of "".
			this.kind = KIND_ODBC;
		} else {
			this.kind = kind;
		}
	}
	
	
	/**
	 * JDBCドライバを返す．
	 * 
	 * @return JDBCドライバ
	 */
	public String getJdbc() {
		return jdbc;
	}
	
	
	/**
	 * JDBCドライバを設定する．
	 * 
	 * @param jdbc JDBCドライバ
	 */
	public void setJdbc(String jdbc) {
		if(jdbc == null) {
			this.jdbc = "";
		} else {
			this.jdbc = jdbc;
		}
	}
	
	
	/**
	 * ライブラリパスのリストを返す．
	 * 
	 * @return ライブラリパスのリスト
	 */
	public String[] getLibraryPaths() {
		// Builds a new array, so changing the returned array does not change the stored paths.
		int size = libraryPaths.size();
		String[] ret = new String[size];
		
		int index = 0;
		Iterator it = libraryPaths.iterator();
		while(it.hasNext()) {
			ret[index++] = it.next().toString();
		}
		
		return ret;
	}
	
	
	/**
	 * ライブラリパスのリストを設定する．
	 * 
	 * @param paths ライブラリパスのリスト
	 */
	public void setLibraryPaths(String[] paths) {
		// The list is cleared before the null check, so setLibraryPaths(null) leaves it empty.
		libraryPaths.clear();
		
		if(paths == null) {
			return;
		}
		
		for(int i = 0; i < paths.length; i++) {
			String path = paths[i];
			
			// A null entry is stored as "" so that the list keeps the array's length and indexes,
			// whereas addLibraryPath drops null and empty paths altogether.
			if(path == null) {
				path = "";
			}
			libraryPaths.add(path);
		}
	}
	
	
	/**
	 * ライブラリパスを返す．存在しない場合空文字列が返される．
	 * 
	 * @param index パスのインデックス
	 * @return ライブラリパス
	 */
	public String getLibraryPath(int index) {
		String ret = "";
		
		// An index out of range, negative or not, yields "" instead of an
		// IndexOutOfBoundsException.
		if(index >= 0 && index < libraryPaths.size()) {
			ret = libraryPaths.get(index).toString();
		}
		return ret;
	}
	
	
	/**
	 * ライブラリパスを追加する．
	 * 
	 * @param path ライブラリパス
	 */
	public void addLibraryPath(String path) {
		if(path == null || path.length() == 0) {
			return;
		}
		
		libraryPaths.add(path);
	}
	
	
	/**
	 * クラス名を返す．
	 * 
	 * @return クラス名
	 */
	public String getClassName() {
		return className;
	}
	
	
	/**
	 * クラス名を設定する．
	 * 
	 * @param className クラス名
	 */
	public void setClassName(String className) {
		if(className == null) {
			this.className = "";
		} else {
			this.className = className;
		}
	}
	
	
	/**
	 * パラメータが指定されていないデータベースURLを返す．
	 * 
	 * @return データベースURL
	 */
	public String getDatabaseUrl() {
		return databaseUrl;
	}
	
	
	/**
	 * パラメータが指定されていないデータベースURLを設定する．
	 * 
	 * @param url データベースURL
	 */
	public void setDatabaseUrl(String url) {
		if(url == null) {
			databaseUrl = "";
		} else {
			databaseUrl = url;
		}
	}
	
	
	/**
	 * パラメータが設定されたデータベースURLを返す．
	 * 
	 * @return データベースURL
	 */
	public String getUrl() {
		// With no URL parameters the stored URL is returned as is, without MessageFormat, so
		// braces and single quotes in it stay untouched.
		int size = urlParameters.size();
		if(size == 0) {
			return getDatabaseUrl();
		}
		
		Object[] args = new Object[size];
		
		int index = 0;
		Iterator it = urlParameters.iterator();
		while(it.hasNext()) {
			DatabaseSectionParameter param = (DatabaseSectionParameter)it.next();
			args[index++] = param.getValue();
		}
		
		// Once parameters exist, the stored URL is read as a MessageFormat pattern, so single
		// quotes act as quoting, and unbalanced braces make the constructor throw
		// IllegalArgumentException.
		MessageFormat mf = new MessageFormat(getDatabaseUrl());
		return mf.format(args);
	}
	
	
	/**
	 * URLパラメータを返す．
	 * 
	 * @return URLパラメータ
	 */
	public String[] getUrlParameters() {
		// Each element is the parameter's text form, "key=value", which setUrlParameters can parse
		// back.
		return getParameters(DatabaseSectionParameter.TYPE_URL_PARAMETER);
	}
	
	
	/**
	 * URLパラメータを設定する．
	 * 
	 * @param params URLパラメータ
	 */
	public void setUrlParameters(String[] params) {
		// Replaces the whole URL parameter list; strings in the driver-property form are skipped.
		setParameters(DatabaseSectionParameter.TYPE_URL_PARAMETER, params);
	}
	
	
	/**
	 * URLパラメータを設定する．
	 * 
	 * @param key パラメータキー
	 * @param value パラメータ値
	 * @return 設定に成功した場合true, 失敗した場合false
	 */
	public boolean setUrlParameter(String key, String value) {
		// Updates the value of an existing key in place, otherwise appends a new entry, which then
		// fills the next placeholder in getUrl.
		return setParameter(DatabaseSectionParameter.TYPE_URL_PARAMETER, key, value);
	}
	
	
	/**
	 * URLパラメータ値を取得する．
	 * 
	 * @param key キー
	 * @return パラメータ値 未定義の場合はnull
	 */
	public String getUrlParameter(String key) {
		// Returns null both for an unknown key and for a null or empty key.
		return getParameter(DatabaseSectionParameter.TYPE_URL_PARAMETER, key);
	}
		
	
	/**
	 * URLパラメータ項目数を返す．
	 * 
	 * @return URLパラメータ項目数
	 */
	public int getUrlParameterCount() {
		return urlParameters.size();
	}
	
	
	/**
	 * URLパラメータ項目をクリアする．
	 */
	public void clearUrlParameters() {
		urlParameters.clear();
	}
	
	
	/**
	 * ドライバプロパティを返す．
	 * 
	 * @return ドライバプロパティ
	 */
	public String[] getDriverProperties() {
		return getParameters(DatabaseSectionParameter.TYPE_DRIVER_PROPERTY);
	}
	
	
	/**
	 * ドライバプロパティを設定する．
	 * 
	 * @param params ドライバプロパティ
	 */
	public void setDriverProperties(String[] params) {
		setParameters(DatabaseSectionParameter.TYPE_DRIVER_PROPERTY, params);
	}
	
	
	/**
	 * ドライバプロパティを返す．
	 * 
	 * @return Propertiesオブジェクト
	 */
	public Properties getProperties() {
		// Values are never null, because DatabaseSectionParameter.setValue stores null as "", and
		// keys are unique within the list, so no entry overwrites another.
		Properties ret = new Properties();
		
		Iterator it = driverProperties.iterator();
		while(it.hasNext()) {
			DatabaseSectionParameter param = (DatabaseSectionParameter)it.next();
			
			String key = param.getKey();
			String val = param.getValue();
			ret.put(key, val);
		}
		
		return ret;
	}
	
	
	/**
	 * ドライバプロパティを設定する．
	 * 
	 * @param key キー
	 * @param value 値
	 * @return 設定に成功した場合true, 失敗した場合false
	 */
	public boolean setDriverProperty(String key, String value) {
		return setParameter(DatabaseSectionParameter.TYPE_DRIVER_PROPERTY, key, value);
	}

	
	/**
	 * ドライバプロパティ値を取得する．
	 * 
	 * @param key キー
	 * @return パラメータ値 未定義の場合はnull
	 */
	public String getDriverProperty(String key) {
		return getParameter(DatabaseSectionParameter.TYPE_DRIVER_PROPERTY, key);
	}
	
	
	/**
	 * ドライバプロパティ項目数を返す．
	 * 
	 * @return ドライバプロパティ項目数
	 */
	public int getDriverPropertyCount() {
		return driverProperties.size();
	}
	
	
	/**
	 * ドライバプロパティ項目をクリアする．
	 */
	public void clearDriverProperties() {
		driverProperties.clear();
	}

	/**
	 * テーブルの結合形式を返す．
	 * 
	 * @return テーブルの結合形式
	 */
	public int getFormat() {
		return format;
	}
	
	
	/**
	 * テーブルの結合形式を設定する．
	 * 
	 * @param format テーブルの結合形式
	 */
	public void setFormat(int format) {
		// Any value outside -1 to 4, including JOIN_FORMAT_UNDEFINED, is stored as JOIN_FORMAT_1;
		// for example setFormat(7) stores 1.
		if(format != JOIN_FORMAT_AUTO && format != JOIN_FORMAT_0 &&
		   format != JOIN_FORMAT_1 && format != JOIN_FORMAT_2 &&
		   format != JOIN_FORMAT_3 && format != JOIN_FORMAT_4) {
			this.format = JOIN_FORMAT_1;	//不正な値の場合はJOIN_FORMAT_1とする
        } else {
            this.format = format;
        }
	}
	
	
	/**
	 * 実行時モードを返す．
	 * 
	 * @return 実行時モード
	 */
	public int getRtmode() {
		return rtmode;
	}
	
	
	/**
	 * 実行時モードを設定する．
	 * 
	 * @param mode 実行時モード
	 */
	public void setRtmode(int mode) {
		// Any other value, including RTMODE_UNDEFINED, is stored as RTMODE_USE_PROPERTY_FILE.
		if(mode != RTMODE_IGNORE_PROPERTY_FILE && mode != RTMODE_USE_PROPERTY_FILE) {
			rtmode = RTMODE_USE_PROPERTY_FILE;	//不正な値の場合は設定ファイル使用とする
		} else {
			rtmode = mode;
		}
	}
	
	
	/**
	 * 接続ドライバ設定情報を返す．
	 * 
	 * @return 接続ドライバ設定情報
	 */
	public String getConnect() {
		return connect;
	}
	
	
	/**
	 * 接続ドライバ設定情報を設定する．
	 * 
	 * @param connect 接続ドライバ設定情報
	 */
	public void setConnect(String connect) {
		if(connect == null) {
			this.connect = "";
		} else {
			this.connect = connect;
		}
	}
	
	
	/**
	 * 接続設定情報を返す．
	 * 
	 * @return 接続設定情報
	 */
	public String getDbq() {
		return dbq;
	}
	
	
	/**
	 * 接続設定情報を設定する．
	 * 
	 * @param dbq 接続設定情報
	 */
	public void setDbq(String dbq) {
		if(dbq == null) {
			this.dbq = "";
		} else {
			this.dbq = dbq;
		}
	}
	
	
	/**
	 * DSNファイルパスを返す．
	 * @return DSNファイルパス
	 */
	public String getFileDsnPath() {
		return fileDsnPath;
	}
	
	
	/**
	 * DSNファイルパスを設定する．
	 * @param path DSNファイルパス
	 */
	public void setFileDsnPath(String path) {
		if(path == null) {
			fileDsnPath = "";
		} else {
			fileDsnPath = path;
		}
	}
	
	
	/**
	 * テーブル数を返す．
	 * 
	 * @return テーブル数
	 */
	public int getTableCount() {
		// The table count is the number of subsections, not a separately stored value.
		return subSections.size();
	}
	
	
	/**
	 * ListIteratorを返す．
	 * 
	 * @return ListIterator
	 */
	public ListIterator iterator() {
		// The iterator works on the internal list itself, so its remove, set and add change this
		// section.
		return subSections.listIterator();
	}
	
	
	/**
	 * DatabaseSubSectionオブジェクトをすべて削除する．
	 */
	public void clear() {
		subSections.clear();
	}
	
	
	/**
	 * DatabaseSubSectionオブジェクトを追加する．
	 * 
	 * @param dss DatabaseSubSectionオブジェクト
	 * @return 追加した場合true, nullの場合false
	 */
	public boolean add(DatabaseSubSection dss) {
		
		// Keeping null out of the list matters, because hashCode and clone call methods on every
		// element.
		if(dss == null) {
			return false;
		}
		
		return subSections.add(dss);
	}
	
	
	/**
	 * DatabaseSubSectionオブジェクトを追加する．
	 * 
	 * @param index 挿入位置のインデックス
	 * @param dss DatabaseSubSectionオブジェクト
	 * @return 追加に成功した場合はtrue, 失敗した場合false
	 */
	public boolean add(int index, DatabaseSubSection dss) {
		
		if(dss == null) {
			return false;
		}
		
		int size = subSections.size();
		// An index equal to size is accepted and appends at the end; any other index outside
		// 0..size returns false instead of throwing.
		if(index < 0 || size < index) {
			return false;
		}
		
		subSections.add(index, dss);
		return true;
	}
	
	
	/**
	 * DatabaseSubSectionオブジェクトを削除する．
	 * 
	 * @param index 削除DatabaseSubSectionオブジェクトのインデックス
	 * @return 削除したDatabaseSubSectionオブジェクト
	 */
	public Object remove(int index) {
		// Unlike add(int, ...), an index out of range here throws IndexOutOfBoundsException.
		return subSections.remove(index);
	}
	
	
	/**
	 * 指定したインデックスのDatabaseSubSectionオブジェクトを返す．
	 * 
	 * @param index インデックス
	 * @return DatabaseSubSectionオブジェクト
	 */
	public DatabaseSubSection get(int index) {
		return (DatabaseSubSection)subSections.get(index);
	}
	
	
	/**
	 * セクションのタイプを返す．<br>
	 * テーブルのタイプ
	 * 
	 * @return セクションのタイプ
	 * @see jp.co.cybelio.vrq.om.Section#getSectionType()
	 */
	public int getSectionType() {
		return TYPE_DATABASE;
	}
	
	
	/**
	 * ハッシュコードを返す．
	 * 
	 * @return ハッシュコード
	 */
	public int hashCode() {
		// The hash is built from the listed fields joined into one string, each ended by a line
		// break so that different values never join alike. kind and fileDsnPath
		// are not included, so they take no part in equals either.
		StringBuffer sb = new StringBuffer();
		
		// The order of list entries is part of the string, so the same entries in a different
		// order hash differently.
		sb.append(jdbc).append('\n');
	
		Iterator it = libraryPaths.iterator();
		while(it.hasNext()) {
			sb.append(it.next().toString()).append('\n');
		}
		
		sb.append(className).append('\n');
		sb.append(databaseUrl).append('\n');
		
		it = urlParameters.iterator();
		while(it.hasNext()) {
			sb.append(it.next().toString()).append('\n');
		}
		
		it = driverProperties.iterator();
		while(it.hasNext()) {
			sb.append(it.next().toString()).append('\n');
		}
		
		sb.append(format).append('\n');
		sb.append(rtmode).append('\n');
		sb.append(connect).append('\n');
		sb.append(dbq).append('\n');
		
		it = subSections.iterator();
		while(it.hasNext()) {
			DatabaseSubSection dss = (DatabaseSubSection)it.next();
			// DatabaseSubSection.toString carries its own hashCode, so a table's name, geometry
			// and fields reach this hash through it.
			sb.append(dss.toString()).append('\n');
		}
		
		return sb.toString().hashCode();
	}
	
	
	/**
	 * 等価性の判断をする．
	 * 
	 * @param obj 比較するオブジェクト
	 * @return 等しい場合はtrue, 等しくない場合false
	 */
	public boolean equals(Object obj) {
		
		if(obj == null) {
			return false;
		}
		
		if(!(obj instanceof DatabaseSection)) {
			return false;
		}
		
		DatabaseSection ds = (DatabaseSection)obj;
		// toString carries only the class name and hashCode, so two sections count as equal when
		// those hash strings match.
		String str = ds.toString();
		
		if(str == null) {
			if(toString() != null) {
				return false;
			}
		} else {
			if(!toString().equals(str)) {
				return false;
			}
		}
		
		return true;
	}
	
	
	/**
	 * オブジェクトのコピーを生成して返す．
	 *
	 * @return コピーされたオブジェクト
	 */
	public Object clone() throws CloneNotSupportedException {
		DatabaseSection ds = (DatabaseSection)super.clone();
		
		ds.kind = kind;
		ds.jdbc = jdbc;
		// super.clone leaves ds pointing at this object's list, and setLibraryPaths clears the
		// list it is given, so a fresh list must be set first or the original's paths would be
		// wiped.
		ds.libraryPaths = new ArrayList();
		ds.setLibraryPaths(getLibraryPaths());
		ds.className = className;
		ds.databaseUrl = databaseUrl;
	
		ds.urlParameters = new ArrayList();
		// Parameters are copied as text and parsed again, giving the copy its own
		// DatabaseSectionParameter objects.
		ds.setUrlParameters(getUrlParameters());

		ds.driverProperties = new ArrayList();
		ds.setDriverProperties(getDriverProperties());
		ds.format = format;
		ds.rtmode = rtmode;
		ds.connect = connect;
		ds.dbq = dbq;
		
		ds.subSections = new ArrayList();
		
		// Each table is copied with DatabaseSubSection.clone, which also copies its FieldInfo
		// entries, so the copy shares no mutable list with the original.
		Iterator it = iterator();
		while(it.hasNext()) {
			DatabaseSubSection dss = (DatabaseSubSection)it.next();
			DatabaseSubSection copy = (DatabaseSubSection)dss.clone();
			ds.add(copy);
		}
		
		return ds;
	}
	
	
	/**
	 * 文字列表現を返す．
	 * 
	 * @return 文字列表現
	 */
	public String toString() {
		// No field values appear here, only the class name and the hexadecimal hashCode.
		StringBuffer sb = new StringBuffer(getClass().getName());
		sb.append("@");
		sb.append(Integer.toHexString(hashCode()));
		return sb.toString();
	}
	
	
	/**
	 * パラメータを取得する．
	 * 
	 * @param type パラメータタイプ
	 * @return パラメータ
	 */
	private String[] getParameters(int type) {
		// Any type other than TYPE_URL_PARAMETER selects the driver-property list.
		ArrayList al = urlParameters;
		if(type != DatabaseSectionParameter.TYPE_URL_PARAMETER) {
			al = driverProperties;
		}
			
		String[] ret = new String[al.size()];
		
		int index = 0;
		Iterator it = al.iterator();
		while(it.hasNext()) {
			ret[index++] = it.next().toString();
		}
		
		return ret;
	}
	
	
	/**
	 * パラメータを設定する．
	 * 
	 * @param type パラメータタイプ
	 * @param params パラメータ
	 */
	private void setParameters(int type, String[] params) {
		
		int targetType = -1;
		ArrayList al = null;
		
		if(type == DatabaseSectionParameter.TYPE_URL_PARAMETER) {
			targetType = DatabaseSectionParameter.TYPE_URL_PARAMETER;
			al = urlParameters;
			
		} else {
			targetType = DatabaseSectionParameter.TYPE_DRIVER_PROPERTY;
			al = driverProperties;
		}
		
		//初期化
		al.clear();
		
		// The list is cleared before this check, so a null or empty array leaves it empty.
		if(params == null || params.length == 0) {
			return;
		}
		
		for(int i = 0; i < params.length; i++) {
			
			// Strings that do not parse, or that parse to the other type, are skipped without
			// notice; for example "[user]=u" given to setUrlParameters is dropped.
			DatabaseSectionParameter dsp = DatabaseSectionParameter.parse(params[i]);
			if(dsp == null || dsp.getType() != targetType) {
				continue;
			}
			
			// A repeated key keeps its first position and takes the later value;
			// {"a=1","b=2","a=3"} gives a=3 then b=2.
			boolean exists = false;
			String key = dsp.getKey();
			DatabaseSectionParameter p = null;
			
			Iterator it = al.iterator();
			while(it.hasNext()) {
				p = (DatabaseSectionParameter)it.next();
				if(p.getKey().equals(key)) {
					exists = true;
					break;
				}
			}
			
			if(exists) {
				p.setValue(dsp.getValue());
			} else {
				al.add(dsp);
			}
		}
	}
	
	
	/**
	 * パラメータを取得する．
	 * 
	 * @param type パラメータタイプ
	 * @param key キー
	 * @return 値
	 */
	protected String getParameter(int type, String key) {
		// A null or empty key returns null before either list is searched.
		if(key == null || key.length() == 0) {
			return null;
		}
		
		ArrayList al = urlParameters;
		if(type != DatabaseSectionParameter.TYPE_URL_PARAMETER) {
			al = driverProperties;
		}
		
		Iterator it = al.iterator();
		while(it.hasNext()) {
			DatabaseSectionParameter dsp = (DatabaseSectionParameter)it.next();
			if(dsp.getKey().equals(key)) {
				return dsp.getValue();
			}
		}
		
		return null;
	}
	
	
	/**
	 * パラメータを設定する．
	 * 
	 * @param type パラメータタイプ
	 * @param key キー
	 * @param value 値
	 * @return 設定に成功した場合はtrue, 失敗した場合false
	 */
	private boolean setParameter(int type, String key, String value) {
		int targetType = -1;
		ArrayList al = null;
		
		if(type == DatabaseSectionParameter.TYPE_URL_PARAMETER) {
			targetType = DatabaseSectionParameter.TYPE_URL_PARAMETER;
			al = urlParameters;
			
		} else {
			targetType = DatabaseSectionParameter.TYPE_DRIVER_PROPERTY;
			al = driverProperties;
		}
		
		// The list is chosen before this check, but a null or empty key returns false without
		// changing anything.
		if(key == null || key.length() == 0) {
			return false;
		}
		
		// A null value is stored as "", matching DatabaseSectionParameter.setValue.
		String targetValue = "";
		if(value != null) {
			targetValue = value;
		}
		
		Iterator it = al.iterator();
		while(it.hasNext()) {
			DatabaseSectionParameter dsp = (DatabaseSectionParameter)it.next();
			if(dsp.getKey().equals(key)) {
				dsp.setValue(targetValue);
				return true;
			}
		}
		
		// A new key is appended at the end of its list; ArrayList.add returns true.
		DatabaseSectionParameter dsp =new DatabaseSectionParameter(targetType, key, targetValue);
		return al.add(dsp);
	}
}
