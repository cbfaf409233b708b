/*
 * Extends the default query-file writer so that, before the text is produced, the VrqObject's
 * result section is refreshed from the database. The refresh uses the stored user name, password
 * and optional driver class loader. These values can come from the constructors or the setters,
 * and they are read only when getVrqContents runs, so a setter takes effect on the next call. A
 * SQLException during the refresh is printed and writing carries on with whatever result section
 * the object holds.
 */
package jp.co.cybelio.vrq.io;

import java.sql.SQLException;

import jp.co.cybelio.vrq.VrqObjectException;
import jp.co.cybelio.vrq.om.VrqObject;
import jp.co.cybelio.vrq.util.DBAccessUtilities;

/**
 * VrqObjectからVictoria Queryファイルを作成する
 * デフォルト値に加えて、実際のデータ取得に対応する項目を更新する。
 * 
 * 
 */
public class VrqIniFileWriter extends VrqDefaultIniFileWriter {

	private String userName;
	private String password;
	private ClassLoader driverClassLoader;

	/**
	 * コンストラクタ
	 */
	public VrqIniFileWriter() {
		userName = null;
		password = null;
		driverClassLoader = null;
	}
	/**
	 * @param user データベースユーザー名
	 * @param passwd パスワード
	 */
	public VrqIniFileWriter(String user, String passwd) {
		userName = user;
		password = passwd;
		driverClassLoader = null;
	}

	/**
	 * @param user データベースユーザー名
	 * @param passwd パスワード
	 * @param driverClassLoader 独自のJDBCドライバーを使用する場合のClassLoader
	 */
	public VrqIniFileWriter(String user, String passwd,
			ClassLoader driverClassLoader) {
		userName = user;
		password = passwd;
		this.driverClassLoader = driverClassLoader;
	}
	
	/**
	 * Victoria Query ファイルの内容を文字列で取得する
	 * @param vrqObject Victoria Queryファイルに対応するオブジェクト
	 * @return Victoria Query ファイルの内容(文字列)
	 */
	public String getVrqContents(VrqObject vrqObject) throws VrqObjectException {
		// A null object returns null before any database access.
		if (vrqObject == null) {
			return null;
		}
		try {
			// The refresh must run before super.getVrqContents so that the written text includes
			// the updated result section.
			DBAccessUtilities.updateResultSection(vrqObject,
					userName, password, driverClassLoader);
		} catch (SQLException sqle) {
			// Only SQLException is absorbed here; the method still returns the rendered text, and
			// other exceptions propagate.
			sqle.printStackTrace();
		}
		return super.getVrqContents(vrqObject);
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public ClassLoader getDriverClassLoader() {
		return driverClassLoader;
	}
	public void setDriverClassLoader(ClassLoader driverClassLoader) {
		this.driverClassLoader = driverClassLoader;
	}

}
