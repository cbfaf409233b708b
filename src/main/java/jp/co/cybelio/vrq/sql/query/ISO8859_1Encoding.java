/*
 * Lets multibyte text pass through a driver whose charSet is 8859_1. toDB encodes a string into
 * bytes of the configured encoding and reads each byte back as one 8859_1 char, and fromDB
 * reverses this. getInstance works as a factory on a shared prototype, and fromDB wraps driver
 * exceptions so their messages decode when read.
 */
package jp.co.cybelio.vrq.sql.query;

import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Enumeration;
import java.util.Properties;

/**
 * ISO8859_1の(odbcドライバ用)エンコーディングを取り扱うクラスです。
 * メリットとしてはどのようなエンコーディグでもJDBC/ODBCの変換を
 * 気にすることなく、日本語/バイトデータなどをやり取りできるようになります。
 */
class ISO8859_1Encoding extends SqlDriverEncoding {

	private String encoding;

	public ISO8859_1Encoding() {
		// With no argument, the configured encoding is the VM's default converter encoding.
		this(sun.io.CharToByteConverter.getDefault().getCharacterEncoding());
	}

	public ISO8859_1Encoding(String enc) {
		encoding = enc;
	}

	public SqlDriverEncoding getInstance(Properties props,String encode) {
		String enc = props.getProperty(JDBC_ODBC_CHARSET_NAME, encode);
		// Returns null when charSet is already 8859_1 or ISO8859_1, or is unsupported, so the
		// caller falls back to the identity encoding.
		if (enc.equals(JDBC_ODBC_CHARSET_DATA) ||
		    enc.equals(JDBC_ODBC_CHARSET_DATA2)) // 8859_1の場合は何もしない
			return null;
		try {
			sun.io.CharToByteConverter.getConverter(enc); /* サポートされている文字セットかチェック */
		}
		catch (java.io.UnsupportedEncodingException e) {
			return null;
		}
		return new ISO8859_1Encoding(enc);
	}

	public Properties toDB(Properties props) {
		Properties rv = props;
		if (rv != null) {
			rv = new Properties();
			Enumeration e = props.keys();
			while (e.hasMoreElements()) {
				String key = e.nextElement().toString();
				String val = props.getProperty(key,"");
				rv.put(toDB(key),toDB(val));
			}
			// This is set after the copy loop, so the driver always receives charSet 8859_1 and
			// any converted charSet entry is replaced.
			rv.put(JDBC_ODBC_CHARSET_NAME,JDBC_ODBC_CHARSET_DATA);
		}
		return rv;
	}

	public String toDB(String s) {
		if (s != null) {
			try {
				s = new String(s.getBytes(encoding),JDBC_ODBC_CHARSET_DATA);
			}
			catch (java.io.UnsupportedEncodingException e) { /* swallow it */ }
		}
		return s;
	}

	public String fromDB(String s) {
		if (s != null) {
			try {
				s = new String(s.getBytes(JDBC_ODBC_CHARSET_DATA),encoding);
			}
			catch (java.io.UnsupportedEncodingException e) { /* swallow it */ }
		}
		return s;
	}

	public SQLException fromDB(SQLException e) {
		if (e != null) {
			if (e instanceof SQLWarning)
				e = new SqlDriverWarning((SQLWarning)e,this);
			else
				e = new SqlDriverException(e,this);
		}
		return e;
	}
}
