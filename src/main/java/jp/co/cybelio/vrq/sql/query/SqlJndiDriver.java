/*
 * Adapts a DataSource bound in JNDI to the Driver interface: the constructor looks up the
 * DataSource, and connect passes the user and password properties to it. Lookups are cached by
 * source name in a static table that all instances share, so the provider used in the first lookup
 * of a source is the one that counts.
 */
package jp.co.cybelio.vrq.sql.query;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * JNDI経由でjavax.sql.DataSourceインターフェースを呼び出すjava.sql.Driverを実装しています。
 */
public class SqlJndiDriver implements Driver {
	
	private String provider;
	private String source;
	private DataSource ds;

	private static Hashtable ds_cache = new Hashtable(); /* javax.sql.DataSource cache */

	public SqlJndiDriver(String provider, String source) throws NamingException {
		this.provider = provider;
		this.source = source;
		this.ds = getDataSource(provider, source);
	}

	private static DataSource getDataSource(String provider, String source) throws NamingException {
		DataSource rv;
		synchronized (ds_cache) {				
			if ((rv = (DataSource)ds_cache.get(source)) == null) { // キャッシュ情報がなければセットする
				Hashtable parms = new Properties(System.getProperties());
				parms.put(Context.INITIAL_CONTEXT_FACTORY, provider);
				Context ctx = new InitialContext(parms);
				rv = (DataSource)ctx.lookup(source);
				ds_cache.put(source, rv);
			}
		}
		return rv;
	}

	public Connection connect(String url, Properties info) throws SQLException {
		try {
			// Reads the cache again on every call, so a source removed after a failed connection
			// gets a fresh lookup. Lookup errors are ignored and the previous DataSource is kept.
			ds = getDataSource(provider, source); // キャッシュ内容が更新されてうような場合に
		}
		catch (Throwable e) {
		}

		String user = info.getProperty("user", "");
		String password = info.getProperty("password", "");
		Connection rv = null;
		try {
			rv = ds.getConnection(user, password);
		}
		finally {
			// If getConnection returns null or throws, the cache entry is removed so the next
			// connect looks the source up again.
			if (rv == null)
				ds_cache.remove(source); // 再接続の可能性のために接続文字列のみキャッシュからは消す
		}

		return rv;
	}

	// 以下の処理は本来java.sql.Connection#getMetaDataで取得できるURLなりプロダクト名なりを用いて判定処理を入れたい 
	public boolean acceptsURL(String url) throws SQLException	{
		// Always false, so matching by URL never selects this driver.
		return false;
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}	

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return true;
	}

  public Logger getParentLogger() {
    return null;
  }

}
