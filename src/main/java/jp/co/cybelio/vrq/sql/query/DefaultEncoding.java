/*
 * Identity conversion used when no other encoding applies: every method returns its argument
 * unchanged, and getInstance returns this same shared instance instead of building a new one.
 */
package jp.co.cybelio.vrq.sql.query;

import java.sql.SQLException;
import java.util.Properties;

/**
 * Java VMのデフォルトエンコーディングを取り扱うクラスです。
 * サポートされないエンコーディングのデフォルトエンコーディングとして
 * 使用されます。つまり、変換を行いません。
 */
class DefaultEncoding extends SqlDriverEncoding {

	public DefaultEncoding() {}

	public SqlDriverEncoding getInstance(Properties props,String enc) {
		return this; // 何もしないエンコーディングクラスを返す
	}

	public Properties toDB(Properties props) {
		return props;
	}

	public String toDB(String s) {
		return s;
	}

	public String fromDB(String s) {
		return s;
	}

	public SQLException fromDB(SQLException e) {
		return e;
	}

}
