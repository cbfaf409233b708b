/*
 * Base for per-driver conversion of connection properties, strings and SQL exceptions between the
 * VM and a JDBC driver. The static getInstance picks a concrete conversion from a type code and
 * falls back to the identity DefaultEncoding; both shared prototypes are built once, when the
 * class loads. hasEncodingBugs separately probes the JDBC-ODBC bridge for broken multibyte
 * handling.
 */
package jp.co.cybelio.vrq.sql.query;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Properties;

/**
 * ドライバ単位での多言語変換を取り扱う抽象クラスです。
 * 通常サブクラスでの各変換を行う。
 */
public abstract class SqlDriverEncoding {

	/** JDBC/ODBCドライバ名 */
	public static final String JDBC_ODBC_DRIVER = "sun.jdbc.odbc.JdbcOdbcDriver";

	/** JDBC/ODBCドライバの文字セット指定プロパティ名 */
	public static final String JDBC_ODBC_CHARSET_NAME = "charSet";

	/** JDBC/ODBCドライバの文字セット指定プロパティ値 */
	public static final String JDBC_ODBC_CHARSET_DATA = "8859_1";

	/** JDBC/ODBCドライバの文字セット指定プロパティ値(別表記) */
	public static final String JDBC_ODBC_CHARSET_DATA2 = "ISO8859_1";


	private static final SqlDriverEncoding ENC_DEFAULT = new DefaultEncoding();
	private static final SqlDriverEncoding ENC_8859_1 = new ISO8859_1Encoding();

	/**
	 * JDBC/ODBCドライバの多言語コードバグの有無を判定します
	 * @return 実行環境がバグの対象の場合はtrue
	 */
	public static boolean hasEncodingBugs(String drv) {
		boolean rv = false;
		/* sun.jdbc.odbc.JdbcOdbcDriverの多言語コード対応バグ対応のための処理 */
		if (drv.equals(JDBC_ODBC_DRIVER)) {
			String ver = System.getProperty("java.version", "");

			// A version string that contains 1.1.8 counts as affected without any probing.
			if (ver.indexOf("1.1.8") >= 0) // バージョン1.1.8の場合はバグの対象とする
				rv = true;
			else {
				try {
					Class cls = Class.forName("sun.jdbc.odbc.JdbcOdbcObject");

					Method ctb = cls.getMethod("CharsToBytes",new Class[] { String.class,char[].class });
					Method btc = cls.getMethod("BytesToChars",new Class[] { String.class,byte[].class });

					Object obj = cls.newInstance();

					try {
						// Round-trips fixed full-width digits through SJIS using the bridge's own
						// converters. A changed result or a failure inside these calls counts as a
						// bug, but failing to find the class or methods leaves the result false.
						byte[] b = (byte[])ctb.invoke(obj,new Object[] { "SJIS", "０１２３４５６７８９".toCharArray() });
						String s = (String)btc.invoke(obj,new Object[] { "SJIS", b });
						rv = ! "０１２３４５６７８９".equals(s);
					}
					catch (Throwable e) { rv = true; }
				}
				catch (Throwable e) {}
			}
		}
		return rv;
	}

	/**
	 * 目的のドライバ・データタイプ・接続プロファイルに対してのエンコーディング
	 * 変換インスタンスを取得します。
	 * @return 多言語変換インスタンスを返します。
	 */
	public static SqlDriverEncoding getInstance(String drv,int type,Properties props,String enc) {
		SqlDriverEncoding rv = null;

		/* sun.jdbc.odbc.JdbcOdbcDriverの多言語コード対応バグ対応のための処理 */
		if (drv.equals(JDBC_ODBC_DRIVER))
			props.put(JDBC_ODBC_CHARSET_NAME,enc);

		switch (type) {
		// Only type 1 selects a conversion. For example, enc SJIS gives an ISO8859_1Encoding for
		// SJIS, while 8859_1, an unsupported charset or any other type gives DefaultEncoding.
		case 1: rv = ENC_8859_1.getInstance(props,enc); break;
		}

		return rv != null ? rv : ENC_DEFAULT;
	}

	/**
	 * 目的のドライバ・データタイプ・接続プロファイルに対してのエンコーディング
	 * 変換インスタンスを取得します。
	 * @return 多言語変換インスタンスを返します。
	 */
	public abstract SqlDriverEncoding getInstance(Properties props,String enc);

	/**
	 * プロパティ変数をドライバに渡す形に変換します。
	 */
	public abstract Properties toDB(Properties props);

	/**
	 * 文字列データをドライバに扱える形に変換します。
	 */
	public abstract String toDB(String s);

	/**
	 * 文字列データをVM内で扱える形に変換します。
	 */
	public abstract String fromDB(String s);

	/**
	 * SQL例外データをVM内で扱える形に変換します。
	 */
	public abstract SQLException fromDB(SQLException e);

}
