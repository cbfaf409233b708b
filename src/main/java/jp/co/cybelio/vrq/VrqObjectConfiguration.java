package jp.co.cybelio.vrq;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import jp.co.cybelio.vrq.util.CommandConverter;
import jp.co.cybelio.vrq.util.CommandConverterFactory;
import jp.co.cybelio.vrq.util.DispCommandConverter;
import jp.co.cybelio.vrq.util.SortCommandConverter;
import jp.co.cybelio.vrq.util.TotalCommandConverter;

/**
 * VrqObjectの設定情報を保持するクラスです。<br><br>
 * 
 * このクラスは唯一のインスタンスを保持するSingletonクラスです。<br>
 * デフォルト値設定有効字句設定などの機能を提供します。
 */
public class VrqObjectConfiguration {

	/** Singleton instance. */
	private final static VrqObjectConfiguration config = new VrqObjectConfiguration();

	/** 未定義条件の数の既定値。 */
	private int conditionCount;

	/** デバッグ表示が行われるかどうかを表す値。 */
	private boolean debugMode;

	/** デフォルト値保持プロパティインスタンス。 */
	private Properties defaultSettings;

	/** 有効なロケールリスト。 */
	private ArrayList availableLocales;

	/** テンプレート＆設定ファイルの文字セット。 */
	private String vrqEncoding;

	/** アプリケーション名。 */
	private String applicationName;

	/** Total 用指令文字列と内部指令文字列を相互変換するクラスのインスタンス。 */
	private TotalCommandConverter totalCommandConverter;

	/** Sort 用指令文字列と内部指令文字列を相互変換するクラスのインスタンス。 */
	private SortCommandConverter sortCommandConverter;

	/** Disp 用指令文字列と内部指令文字列を相互変換するクラスのインスタンス。 */
	private DispCommandConverter dispCommandConverter;

	/** 利用可能なデータベースドライバファイルリスト保持プロパティ。 */
	private Properties sqlDriverFileProperties;

	// / コンストラクタ ///

	/**
	 * コンストラクタ。<br><br>
	 * 
	 * デフォルト値のロード、L10Nパラメータ初期化を行ないます。
	 */
	private VrqObjectConfiguration() {
		// 各種変数の初期化
		conditionCount = 4; // 未定義条件のデフォルト値
		debugMode = false;

		// デフォルト値設定ファイルの読み込み
		defaultSettings = new Properties();
		// defaultSettings has to exist before this call, because loadDefaultSettings writes into
		// it. If the bundle is missing, getBundle throws MissingResourceException during class
		// initialization, so getInstance can never succeed.
		loadDefaultSettings();

		// その他のL10Nパラメータの初期化
		availableLocales = new ArrayList();
		// This is the same fallback that setEncoding uses for a null or empty argument.
		vrqEncoding = System.getProperty("file.encoding");
		applicationName = "Visual Formade for Query";

		// Command Converter 初期化
		totalCommandConverter = null;
		sortCommandConverter = null;
		dispCommandConverter = null;

		// This must run after loadDefaultSettings and after availableLocales is created, because
		// it reads "available.locales" from defaultSettings and appends to the list.
		initL10N();
		sqlDriverFileProperties = null;
	}

	/**
	 * このクラスの唯一のインスタンスを返します。<br><br>
	 * 
	 * @return このクラスのインスタンス
	 */
	public static VrqObjectConfiguration getInstance() {
		// The single instance is built eagerly during class initialization, so every caller shares
		// one set of settings and a setter call is seen by all of them.
		return config;
	}

	// / 通常メソッド ///

	/**
	 * キーからデフォルト値を取り出します。<br><br>
	 * 
	 * @param key プロパティの Key 文字列
	 * @return プロパティの Value 文字列
	 */
	public String getString(String key) {
		// A missing key returns null here rather than throwing, and the two-argument overload
		// relies on that.
		Object obj = defaultSettings.get(key);

		// 未定義の場合は null を返してしまう
		if (obj == null) {
			return null;
		}

		return obj.toString();
	}

	/**
	 * キーからデフォルト値を取り出します。<br><br>
	 * 
	 * 該当する値が存在しない場合には、指定したデフォルト値を返します。<br><br>
	 * 
	 * @param key プロパティの Key 文字列
	 * @param defValue プロパティの Default Value 文字列
	 * @return プロパティの Value 文字列
	 */
	public String getString(String key, String defValue) {
		String ret = getString(key);

		if (ret == null) {
			ret = defValue; // デフォルト値
		}

		return ret;
	}

	/**
	 * 指定キーを prefix に持つプロパティキーのリストを返します。<br><br>
	 * 
	 * @param prefix プロパティ Key の prefix 部分の文字列
	 * @return prefix を Key の最初に持つプロパティキーの配列
	 */
	public String[] getKeysStartsWith(String prefix) {
		Vector v = new Vector();
		String key;
		int index;

		// Properties keeps no order, so the returned keys come out in no particular order. An
		// empty prefix matches every key, and no match gives an empty array.
		for (Iterator it = defaultSettings.keySet().iterator(); it.hasNext();) {
			// The cast holds because loadDefaultSettings stores only String keys via setProperty.
			key = (String) it.next();
			if (key.startsWith(prefix)) {
				v.add(key);
			}
		}

		String[] ret = new String[v.size()];

		index = 0;
		for (Iterator it = v.iterator(); it.hasNext();) {
			ret[index++] = it.next().toString();
		}

		return ret;
	}

	/**
	 * 未定義条件数を取得します。<br><br>
	 * 
	 * @return 未定義条件数
	 */
	public int getConditionCount() {
		return conditionCount;
	}

	/**
	 * 未定義条件数を設定します。<br><br>
	 * 
	 * @param count 未定義条件数
	 */
	public void setConditionCount(int count) {
		conditionCount = count;
	}

	/**
	 * デバッグモードの状態を返します。<br>
	 * デバッグモードの場合には<code>true</code>、
	 * デバッグモードでない場合には<code>false</code>を返します。<br><br>
	 * 
	 * @return デバッグ表示が有効であることを表す true、有効でないことを表す false
	 */
	public boolean isDebugMode() {
		return debugMode;
	}

	/**
	 * デバッグ表示を有効にするかどうかを設定します。<br><br>
	 * 
	 * @param on デバッグ表示を有効とすることを表す true、そうでないことを表す false
	 */
	public void setDebugMode(boolean on) {
		debugMode = on;
	}

	/**
	 * 有効なロケールのリスト(Searchable List)を取得します。<br><br>
	 * 
	 * @return 有効なロケールのリスト(Searchable List)
	 */
	public Locale[] getAvailableLocales() {
		// A new array is built on every call, so callers cannot change the internal list. The
		// order follows the "available.locales" entry.
		Locale ret[] = new Locale[availableLocales.size()];

		int index = 0;
		for (Iterator it = availableLocales.iterator(); it.hasNext();) {
			ret[index++] = (Locale) it.next();
		}

		return ret;
	}

	/**
	 * テンプレート＆設定ファイルの文字セットを取得します。<br><br>
	 * 
	 * 指定されない場合には、システムプロパティ file.encoding の値を使用します。<br><br>
	 * 
	 * @return テンプレート＆設定ファイルの文字セット
	 */
	public String getVrqEncoding() {
		return vrqEncoding;
	}

	/**
	 * テンプレート＆設定ファイルの文字セットを設定します。<br><br>
	 * 
	 * 指定されない場合には、システムプロパティ file.encoding の値を使用します。<br><br>
	 * 
	 * @param enc テンプレート＆設定ファイルの文字セット
	 */
	public void setEncoding(String enc) {
		// Null and "" both revert to the file.encoding system property, so vrqEncoding never
		// becomes empty through this setter.
		if (enc == null || enc.length() == 0) {
			vrqEncoding = System.getProperty("file.encoding");
		} else {
			vrqEncoding = enc;
		}
	}

	/**
	 * アプリケーション名を取得します。
	 * 未設定の場合には、"Visual Formade for Query"が返ります。 <br><br>
	 * 
	 * @return アプリケーション名
	 */
	public String getApplicationName() {
		return applicationName;
	}

	/**
	 * アプリケーション名を設定します。<br><br>
	 * 
	 * @param name アプリケーション名
	 */
	public void setApplicationName(String name) {
		applicationName = name;
	}

	/**
	 * {@link TotalCommandConverter}を返します。<br><br>
	 * <br>
	 * {@link TotalCommandConverter}を保持していない場合は生成してから返します。<br><br>
	 * 
	 * @return TotalCommandConverter のインスタンス
	 * @see TotalCommandConverter
	 */
	public TotalCommandConverter getTotalCommandConverter() {
		// The converter is created on first use and then reused. The result is cast, so a
		// mismatched factory result throws ClassCastException here.
		if (totalCommandConverter == null) {
			totalCommandConverter = (TotalCommandConverter) CommandConverterFactory
					.createCommandConverter(CommandConverter.CONVERTER_TOTAL);
		}

		return totalCommandConverter;
	}

	/**
	 * {@link SortCommandConverter}を返します。<br><br>
	 * <br>
	 * {@link SortCommandConverter}を保持していない場合は生成してから返します。<br><br>
	 * 
	 * @return SortCommandConverter のインスタンス
	 * @see SortCommandConverter
	 */
	public SortCommandConverter getSortCommandConverter() {
		if (sortCommandConverter == null) {
			sortCommandConverter = (SortCommandConverter) CommandConverterFactory
					.createCommandConverter(CommandConverter.CONVERTER_SORT);
		}

		return sortCommandConverter;
	}

	/**
	 * {@link DispCommandConverter}を返します。<br><br>
	 * <br>
	 * {@link DispCommandConverter}を保持していない場合は生成してから返します。
	 * <br><br>
	 * 
	 * @return DispCommandConverter のインスタンス
	 * @see DispCommandConverter
	 */
	public DispCommandConverter getDispCommandConverter() {
		if (dispCommandConverter == null) {
			dispCommandConverter = (DispCommandConverter) CommandConverterFactory
					.createCommandConverter(CommandConverter.CONVERTER_DISP);
		}

		return dispCommandConverter;
	}

	/**
	 * 利用可能なデータベースドライバファイルリスト保持プロパティを返します。<br>
	 * <i>サードパーティーアプリケーションからの直接の呼び出しは不必要です。</i>
	 * <br><br>
	 * 
	 * @return 利用可能なデータベースドライバファイルリスト保持プロパティ
	 */
	public Properties getSqlDriverFileProperties() {
		return sqlDriverFileProperties;
	}

	/**
	 * 利用可能なデータベースドライバファイルリスト保持プロパティを設定します
	 * <i>サードパーティーアプリケーションからの直接の呼び出しは不必要です。</i>
	 * <br><br>
	 * 
	 * @param prop 利用可能なデータベースドライバファイルリスト保持プロパティ
	 */
	public void setSqlDriverFileProperties(Properties prop) {
		sqlDriverFileProperties = prop;
	}

	// / ユーティリティメソッド ///

	/**
	 * デフォルト設定を読み込みます(VrqObject初回使用時)。<br><br>
	 */
	private void loadDefaultSettings() {
		String key = null;
		String value = null;

		// getBundle uses the default locale, so a locale-specific variant overrides base values.
		// getKeys also returns keys inherited from parent bundles.
		ResourceBundle rb = ResourceBundle.getBundle("jp.co.cybelio.vrq.defaultSettings");

		for (Enumeration enu = rb.getKeys(); enu.hasMoreElements();) {
			key = (String) enu.nextElement();
			value = rb.getString(key);
			defaultSettings.setProperty(key, value);
		}
	}

	/**
	 * L10N関連パラメータを初期化します(VrqObject初回使用時)。<br><br>
	 * 現状では、有効なロケールリストのみが指定可能です。<br><br>
	 */
	private void initL10N() {
		Object obj = defaultSettings.get("available.locales");
		// 未定義の場合は何もしない
		if (obj == null) {
			// Without the key the list stays empty, and getAvailableLocales returns an empty
			// array.
			return;
		}

		// Commas and spaces both separate entries, and empty tokens are skipped. For example,
		// "ja_JP, en_US" gives the two entries "ja_JP" and "en_US". A repeated entry adds the same
		// locale twice.
		StringTokenizer st1 = new StringTokenizer(obj.toString(), ", ");
		while (st1.hasMoreTokens()) {
			String token1 = st1.nextToken();

			String language = "";
			String country = "";
			String variant = "";

			int index = 0;
			// Parts map in order to language, country and variant. For example, "ja_JP" gives
			// ("ja", "JP", ""). Consecutive underscores collapse, so "ja__X" makes "X" the
			// country.
			StringTokenizer st2 = new StringTokenizer(token1, "_");
			while (st2.hasMoreTokens()) {
				if (index == 0) {
					language = st2.nextToken();
				} else if (index == 1) {
					country = st2.nextToken();
				} else if (index == 2) {
					variant = st2.nextToken();
				} else {
					// Any part after the third is ignored.
					break;
				}

				index++;
			}

			// ロケール新規生成
			Locale locale = new Locale(language, country, variant);

			// リストに追加
			availableLocales.add(locale);
		}
	}

	/**
	 * visual4queryのバージョン番号を返します。
	 * versionNumber.propertiesの"version.number"が返ります。
	 * @return visual4query のバージョン番号
	 */
	public String getVersion() {
		String ver = null;
		// A missing bundle or key throws MissingResourceException, which is caught, so callers get
		// "unknown" instead of an exception.
		try {
			ResourceBundle rb = ResourceBundle.getBundle("jp.co.cybelio.vrq.versionNumber");
			ver = rb.getString("version.number");
			return ver == null ? "unknown" : ver;
		} catch (Exception ex) {
			return "unknown";
		}
	}

	/**
	 * visual4query のビルド番号を返します。
	 * versionNumber.propertiesの"build.number"が返ります。
	 * @return visual4query のビルド番号
	 */
	public String getBuildNumber() {
		String ver = null;
		try {
			ResourceBundle rb = ResourceBundle.getBundle("jp.co.cybelio.vrq.versionNumber");
			ver = rb.getString("build.number");
			return ver == null ? "unknown" : ver;
		} catch (Exception ex) {
			return "unknown";
		}
	}

}
