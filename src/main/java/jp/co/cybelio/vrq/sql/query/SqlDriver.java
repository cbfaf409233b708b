/*
 * Opens a JDBC connection from a semicolon-separated connection string, runs a query and exposes
 * the current row's columns as converted strings. The constructor loads driver definitions from
 * the FileProperties and parses the connection string. In MODE_FILE a SqlGenerator fills in
 * missing connection entries and later produces the SQL. createDriverProperties then resolves the
 * driver class, URL and JDBC properties, and connect opens the connection with retries and runs
 * optional session procedures. Callers then call execute, loop on fetch, read getColumnData or
 * getColumnName, and finish with close; while the ODBC bridge class is in use, JDBC work runs
 * under one static lock.
 */
package jp.co.cybelio.vrq.sql.query;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import jp.co.cybelio.vrq.sql.io.WinProfile;
import jp.co.cybelio.vrq.sql.util.CTypes;
import jp.co.cybelio.vrq.sql.util.FileProperties;
import jp.co.cybelio.vrq.sql.util.NumberString;
import jp.co.cybelio.vrq.sql.util.Text;
import jp.co.cybelio.vrq.sql.util.TextHashtable;
import jp.co.cybelio.vrq.sql.util.TextProperties;
import jp.co.cybelio.vrq.sql.util.UnicodeConverter;
import jp.co.cybelio.vrq.sql.vfreport.Constants;

/**
 * Holds at most one open Statement and ResultSet at a time; execute and fetch replace or release
 * them, and only close releases the connection.
 */
public class SqlDriver {

	// 一時イメージファイルの管理用固定文字列
	public static final String TEMP_IMAGE_FILES = "$TEMP_IMAGE_FILES$";

	// JNDI接続文字列プレフィックス
	public static final String JNDI_URL = "jndi:";

	// コンストラクタ第５パラメータ値
	public static final int MODE_FILE = 0; // 第４パラメータは qys ファイルパス
	/**
	 * The constructors treat any mode other than MODE_FILE like MODE_STRING, so the fourth
	 * argument becomes the SQL text.
	 */
	public static final int MODE_STRING = 1; // 第４パラメータは SQL 文字列

	// JDBC 接続のリトライ回数とリトライの待ち時間
	private static final int CONNECT_RETRY_COUNT = 2;
	/**
	 * With a retry count of 2, connect makes up to three attempts and sleeps this many
	 * milliseconds, three seconds, after each of the first two failures.
	 */
	private static final int CONNECT_RETRY_WAIT = 3 * 1000;

	//---------------------------------------------------------------------------------------------//

	// メッセージ出力（省略時は出力しない）
	private SqlDriverMessage messageOut = null;

	// 設定ファイル
	private FileProperties fileprops = null;

	// 仮想フォーム（SQL 生成）
	private SqlGenerator generator = null;

	// エンコード処理
	private SqlDriverEncoding encoding = null;

	// DB 接続用プロパティ
	private Properties properties = null;

	// DB 接続
	private Connection connection = null;

	// コネクションがユーザー指定か否か
	private boolean fConnUser = false;

	// DB 情報
	private DatabaseMetaData dbMetaData = null;

	// SQL 実行
	private Statement statement = null;

	// カーソル
	private ResultSet resultSet = null;

	// カラム情報
	private ResultSetMetaData rsMetaData = null;

	// SQL 文
	private String sqlString = null;

	// カラム名と、カラムの値
	private String[] columnNames = null;
	/**
	 * Values of the current row, refilled by fetch; a column whose name carries the file marker
	 * holds a File, or null, instead of a String.
	 */
	private Object[] columnDatas = null;
	/**
	 * Per-column read method: 0 reads with getString and 1 reads with getObject; fetch switches a
	 * column to 1 after getString throws, and that choice sticks for later rows of the same query.
	 */
	private int[] columnFlags = null;

	// データ→VRW 文字コード変換
	private String curEncoding = null;
	/**
	 * Applied last in getColumnData, after the driver-encoding step; its table comes from the
	 * Unicode.Convert.<encoding> property, where the encoding is the CURRENT_ENCODING_PROP_NAME
	 * value.
	 */
	private UnicodeConverter converter = null;

	// ODBC ブリッジ使用時→true（マルチスレッドの対応施策としてJDBC 操作に lock 取得）
	private boolean odbcbridge = false;

	// マルチスレッドに対応する場合→true
	private boolean multithread = true;

	// 切断時処理
	private String executeOnClose = "";

	// 一時ファイル管理リスト
	private Vector imageFiles = null;

	// デザイナでの利用→true
	private boolean designer = false;

	//---------------------------------------------------------------------------------------------//

	/**
	 * コンストラクタ
	 * @param msgout	SqlDriverMessage 実装オブジェクト（省略時は null）
	 * @param mode		MODE_FILE  : fileName に qys ファイルパス指定
	 * 					MODE_STRING: fileName に SQL 文字列指定
	 */
	public SqlDriver(SqlDriverMessage msgout,
					 FileProperties aFileProps,
					 String         connStr,
					 String         fileName,
					 int            mode) throws Throwable {
		this(msgout, aFileProps, (Connection)null, connStr, fileName, mode);
	}

	/**
	 * コンストラクタ（コネクション指定版）
	 * @param msgout	SqlDriverMessage 実装オブジェクト（省略時は null）
	 * @param connUser	接続済み Connection オブジェクト
	 * @param mode		MODE_FILE  : fileName に qys ファイルパス指定
	 * 					MODE_STRING: fileName に SQL 文字列指定
	 */
	public SqlDriver (SqlDriverMessage msgout,
					FileProperties aFileProps,
					Connection     connUser,
					String         connStr,
					String         fileName,
					int            mode
						) throws Throwable {
		this(msgout, aFileProps, connUser, connStr, fileName, null, mode, null);
	}


	/**
	 * コンストラクタ（designer用）
	 * @param msgout	SqlDriverMessage 実装オブジェクト（省略時は null）
	 * @param mode		MODE_FILE  : form プロファイル（fileName, section, entry キー）
	 */
	public SqlDriver(SqlDriverMessage msgout,
					 FileProperties aFileProps,
					 String         connStr,
					 WinProfile     profile,
					 int            mode) throws Throwable {
		this(msgout, aFileProps, (Connection)null, connStr, profile, mode);
	}

	/**
	 * コンストラクタ（designer用）（コネクション指定版）
	 * @param msgout	SqlDriverMessage 実装オブジェクト（省略時は null）
	 * @param connUser	接続済み Connection オブジェクト
	 * @param mode		form プロファイル（fileName, section, entry キー）
	 */
	public SqlDriver (SqlDriverMessage msgout,
				      FileProperties   aFileProps,
				      Connection connUser,
					  String connStr,
					  WinProfile profile,
					  int mode
					 ) throws Throwable {
		this(msgout, aFileProps, connUser, connStr, null, profile, mode, null);
	}

	/**
	 * コンストラクタ（フルオプション版）
	 * @param msgout	SqlDriverMessage 実装オブジェクト（省略時は null）
	 * @param mode		MODE_FILE  : form プロファイル（fileName, section, entry キー）
	 */

	public SqlDriver (SqlDriverMessage msgout,
				      FileProperties   aFileProps,
					  Connection     connUser,
					  String         connStr,
					  String         fileName,
					  WinProfile     profile,
					  int            mode,
					  ClassLoader loader
					 ) throws Throwable
	{
		// 変数の定義
		messageOut = msgout;
		fileprops  = aFileProps;
		connection = connUser;
		// Only connections this object opened itself are closed in internalCleanup; a
		// caller-supplied connection stays open.
		fConnUser  = (connUser != null);

		curEncoding = fileprops.getProperty(Constants.CURRENT_ENCODING_PROP_NAME, ""); 
		converter = new UnicodeConverter(
			fileprops.getProperty("Unicode.Convert." + curEncoding, ""),
			curEncoding);

		// A WinProfile marks designer use, which is the only case where close deletes the
		// temporary image files.
		designer = (profile != null);
		// The list is stored in the FileProperties under TEMP_IMAGE_FILES, so every SqlDriver
		// built with the same FileProperties appends to the same list.
		imageFiles = (Vector)fileprops.get(TEMP_IMAGE_FILES);
		if (imageFiles == null) {
			imageFiles = new Vector();
			fileprops.put(TEMP_IMAGE_FILES, imageFiles);
		}

		// 後で以下の変数の値を使用するため、先に読み込んでおく
		//		DEFAULT_OJ_TYPE
		//		OJ_TYPES
		//		DEFAULT_DRIVER
		// 同じキーが存在している場合は上書きされる
		readSqlDriverProperties(fileprops);

		// 入力された接続文字列を読み込んでおく
		properties = parseConnectStr(connStr, MODE_STRING);

		// 条件画面の準備
		switch (mode) {
		// In MODE_FILE the generator is built either from the designer profile or from the qys
		// file, and the file is read with the $FILE.ENCODING entry of the connection string.
		case MODE_FILE:
			if (profile != null) {
				generator = SqlGenerator.getInstance(this, profile);
			}
			else {
				generator = SqlGenerator.getInstance(this, fileName, properties.getProperty(FILE_ENCODING));
			}
			{
				// 接続文字列にドライバ種別の指定がないか否か
				boolean userNewDesignerInfo = (properties.getProperty(DRIVER_KIND, "").length() == 0);
				// 接続文字列と generator の作成済み情報から、必要なデータを補完する
				properties = margeConnectProperties(properties, generator.getDriverName(), generator.getConnectParams(userNewDesignerInfo));
			}
			break;
		case MODE_STRING:
			sqlString = fileName;
			break;
		default:
			sqlString = fileName;
		}

		// システム用プロパティを除外した Properties 作成
		Properties props = createDriverProperties(properties);

		// createDriverProperties has just written the resolved $ENCODE, $FORMAT, $URL and $CLASS
		// values back into properties, so these reads see the driver-table defaults wherever the
		// connection string left them empty.
		String enc = properties.getProperty(DRIVER_ENCODE, "?");
		String fmt = properties.getProperty(DRIVER_FORMAT, "?");
		String url = properties.getProperty(DRIVER_URL, "?");
		String drv = properties.getProperty(DRIVER_CLASS, "?");

		// パスワードはログに出力しない
		Properties logProps = (Properties)props.clone();
		// Only the JDBC_PASSWORD key is masked; an ODBC PWD entry has already been renamed to it
		// through the alias table, so it is masked as well.
		if (logProps.containsKey(JDBC_PASSWORD)) {
			logProps.put(JDBC_PASSWORD, "****");
		}

		warningOutput(null, "jdbc connect url   : " + url);
		warningOutput(null, "jdbc connect props : " + logProps);
		warningOutput(null, "jdbc driver  class : " + drv);
		// Encoding mode 0 is raised to 1 when SqlDriverEncoding reports known encoding problems
		// for this driver class; an explicit nonzero $ENCODE is kept as given.
		if (NumberString.toInt(enc) == 0 && SqlDriverEncoding.hasEncodingBugs(drv)) {
			enc = "1";
			warningOutput(null, "jdbc driver encode : " + enc + " (auto detect)");
		} else {
			warningOutput(null, "jdbc driver encode : " + enc);
		}

		// 接続前にドライバを生成しておく
		Driver driver = null;
		// Driver resolution is skipped entirely for a caller-supplied connection, which leaves
		// driver null.
		if (connection == null) {
			// A URL starting with jndi: is handed, without that prefix, to SqlJndiDriver together
			// with the configured class name.
			if (url.startsWith(JNDI_URL)) {
				url = url.substring(JNDI_URL.length());
				driver = new SqlJndiDriver(drv, url);
			}
			else {
				if (drv.length() > 0) {
					try {
						// Loading goes through the default class loader first and retries with the
						// supplied loader only after that fails; a failure is logged, not thrown,
						// so the DriverManager lookup below still gets a chance.
						driver = (Driver)Class.forName(drv).newInstance();
					}
					catch (Throwable e) {
						if (loader != null) {
							try {
								driver = (Driver)Class.forName(drv,true,loader).newInstance();
							}
							catch (Throwable e2) {
								warningOutput(e2, "jdbc driver load error");
							}
						}
						else {
							warningOutput(e, "jdbc driver load error");
						}
					}
				}
				if (driver == null) {
					// DriverManager.getDriver throws SQLException when no registered driver
					// accepts the URL, and that ends construction.
					driver = DriverManager.getDriver(url);
					// 特にドライバクラスが記述されていない場合（あるいはロードに失敗した場合）、
					// DriverManager から取得するので、クラス名を情報表示と同じものにする
					drv = driver.getClass().getName();
					warningOutput(null, "jdbc loaded driver : " + drv);
				}
			}
		}

		// マルチスレッドの対応可否
		// ODBC ブリッジを使用している場合は、同一 ODBC DSN の排他対応施策として、
		// lock を取りながら、すべて JDBC 操作を行う
		odbcbridge = drv.equals("sun.jdbc.odbc.JdbcOdbcDriver");
		// Multithread support is the inverse of bridge use, so all JDBC work through the bridge
		// class is serialized on the static lock; the name compared is drv, which may already have
		// been replaced by the loaded driver's class name.
		multithread = !odbcbridge;

		// 文字列エンコード処理
		encoding = SqlDriverEncoding.getInstance(drv, NumberString.toInt(enc), props, curEncoding);

		// Connecting itself also runs under the lock while the bridge is in use.
		if (supportMultiThread()) {
			connect(driver, url, props, fmt);
		}
		else {
			synchronized(getLockObject()) {
				connect(driver, url, props, fmt);
			}
		}
	}

	/**
	 * Opens the connection unless one was supplied, reads the database metadata, lets the
	 * generator parse with an outer-join type, then runs the optional session SQL; if the parse or
	 * the session SQL throws, close() releases everything before the exception propagates.
	 */
	private void connect(Driver driver, String url, Properties props, String fmt) throws Throwable {
		// 事前処理があるかどうか
		String appsOrgId = "";
		String appsOrgName = "";
		String appsPreProc = "";
		String appsPostProc = "";

		// Session procedure entries are honoured only for this one driver class; driver is null
		// when the caller supplied the connection, so they are skipped in that case.
		if (driver != null && driver.getClass().getName().equals("oracle.jdbc.driver.OracleDriver")) {
			appsOrgName  = props.getProperty(APPS_ORG_NAME, "");
			appsOrgId    = props.getProperty(APPS_ORG_ID, "");
			appsPreProc  = props.getProperty(APPS_PRE_PROC, "");
			appsPostProc = props.getProperty(APPS_POST_PROC, "");

			// Without an explicit ORG_NAME, a user value containing '/' is split: user=u1/unitA
			// connects as u1 with organization name unitA, and the props passed to the driver are
			// changed before connecting.
			if (appsOrgName.length() == 0) {
				String user = props.getProperty(JDBC_USERID, "");
				int sep = user.indexOf('/');
				if (sep >= 0) {
					props.put(JDBC_USERID, user.substring(0, sep));
					appsOrgName = user.substring(sep+1);
				}
			}
		}

		if (connection == null) {
			int retry_count = CONNECT_RETRY_COUNT;
			int retry_wait  = CONNECT_RETRY_WAIT;
			// Trace with CONNECT_RETRY_COUNT 2: the first failure logs (1) and sleeps, the second
			// logs (2) and sleeps, and the third logs (3) and rethrows the exception converted by
			// encoding.fromDB; any successful attempt leaves the loop.
			while (true) {
				try {
					// Both the URL and the properties pass through the driver encoding before they
					// reach the driver.
					connection = driver.connect(encoding.toDB(url), encoding.toDB(props));
					break;
				}
				catch (SQLException e) {
					if (retry_count-- == 0) {
						warningOutput(null, "connect error (" + (CONNECT_RETRY_COUNT - retry_count) + ")");
						throw encoding.fromDB(e);
					} else {
						warningOutput(e, "connect error (" + (CONNECT_RETRY_COUNT - retry_count) + ")");
					}
					Thread.sleep(retry_wait);
				}
			}
		}

		// Metadata is kept for the name getters, which return empty strings once close has nulled
		// it.
		dbMetaData = connection.getMetaData();

		warningOutput(null,
			"jdbc driver  name  : " + getDriverName());
		warningOutput(null,
			"jdbc product name  : " + getDatabaseProductName());

		boolean success = false;
		if (generator != null) {
			try {
				String autodetect = "";
				int ojtype;
				// A $FORMAT starting with a digit is used as the outer-join type; otherwise, as
				// with the '?' in the built-in rows, the type is detected from the driver and
				// product names joined by '/'.
				if (fmt.length() > 0 && CTypes.isDigit(fmt.charAt(0))) {
					ojtype = NumberString.toInt(fmt);
				}
				else {
					autodetect = " (auto detect)";
					ojtype = getOuterJoinType(getDriverName() + "/" + getDatabaseProductName());
				}
				warningOutput(null, "jdbc sql oj format : " + ojtype + autodetect);
				// parse runs only after the metadata is read, because the detected type needs
				// getDriverName and getDatabaseProductName.
				generator.parse(ojtype);
				success = true;
			}
			finally {
				if (!success) {
					close();
				}
			}
		}

		success = false;
		try {
			String sql;

			// ORG_ID takes priority over ORG_NAME, and only one of the two is applied.
			if (appsOrgId.length() > 0) {
				// ORG_ID
				sql = MessageFormat.format(APPS_SET_ORG_ID, new Object[] {
						 appsOrgId
						});
				warningOutput(null, "execute procedure [ORG_ID] : " + sql);
				executeUpdate(sql);
			}
			else if (appsOrgName.length() > 0) {
				// ORG_NAME（create procedure）
				sql = APPS_REG_ORG_PROC;
				// The helper procedure is created or replaced on every connection, before it is
				// called with the name.
				warningOutput(null, "create procedure [ORG_NAME] : " + sql);
				executeUpdate(sql);

				// ORG_NAME（SQL 文字列リテラル用に ' をエスケープする）
				sql = MessageFormat.format(APPS_SET_ORG_NAME, new Object[] {
						 appsOrgName.replace("'", "''")
						});
				// For the name a'b the argument becomes a''b, and the template's doubled quotes
				// render as single quotes, so the statement becomes begin setorgid_cai('a''b');
				// end;.
				warningOutput(null, "execute procedure [ORG_NAME] : " + sql);
				executeUpdate(sql);
			}

			if (appsPreProc.length() > 0) {
				// PRE_PROC
				sql = MessageFormat.format(APPS_EXECUTE_PROC, new Object[] {
					appsPreProc
					});
				warningOutput(null, "execute procedure [PRE_PROC] : " + sql);
				executeUpdate(sql);
			}

			// POST_PROC is only formatted here; internalCleanup runs it once when the connection
			// is closed and then clears it.
			if (appsPostProc.length() > 0) {
				// POST_PROC（接続切断時に実行する）
				executeOnClose = MessageFormat.format(APPS_EXECUTE_PROC, new Object[] {
					appsPostProc
					});
			}

			success = true;
		}
		finally {
			if (!success) {
				close();
			}
		}
	}

	/**
	 * 切断（クエリ含め、接続まですべて完全にクローズする）
	 */
	public void close() {
		cleanup(true);
	}

	/**
	 * リソースを開放する（クエリのみクローズする。接続用の Connection は残す。）
	 */
	public void clean() {
		cleanup(false);
	}

	/**
	 * リソースを開放する
	 * @param close true→接続用の Connection も閉じる
	 */
	protected void cleanup(boolean close) {
		// Taking the static lock in bridge mode lets cleanup in one instance wait for JDBC work
		// done under the same lock in another instance.
		if (odbcbridge || !supportMultiThread()) {
			synchronized(getLockObject()) {
				internalCleanup(close);
			}
		}
		else {
			internalCleanup(close);
		}
	}

	private void internalCleanup(boolean close) {
		// After the column arrays are cleared, the column accessors must not be called until the
		// next execute sets the arrays again.
		columnNames = null;
		columnDatas = null;
		columnFlags = null;

		rsMetaData = null;

		// Each close failure is logged and the field is still nulled, so one failing close does
		// not stop the rest of the release.
		if (resultSet != null) {
			try { resultSet.close(); } catch (Exception e) { warningOutput (e, "Close ResultSet"); }
			resultSet = null;
		}
		if (statement != null) {
			try { statement.close(); } catch (Exception e) { warningOutput (e, "Close Statement"); }
			statement = null;
		}
		if (close) {
			dbMetaData = null;
			if (connection != null) {
				// The POST_PROC statement runs on the same connection before it is closed, and it
				// is cleared so that a second close does not repeat it; a failure there is only
				// logged.
				if (executeOnClose.length() > 0) {
					try {
						warningOutput(null, "execute procedure [POST_PROC] : " + executeOnClose);
						executeUpdate(executeOnClose);
					} catch (Throwable e) {
						warningOutput (e, null);
					}
					executeOnClose = "";
				}
				try {
					if (!fConnUser) { // 自前で作成した接続のみクローズする
						connection.close();
					}
				}
				catch (Throwable e) {
					warningOutput (e, "Close Connection");
				}
				connection = null;
			}
			// Clearing sqlString means a later getSqlString without a generator returns the empty
			// string.
			properties = null;
			sqlString = null;
			// デザイナからの利用時のみ一時ファイルを削除する
			if (designer) {
				// Files are deleted only in designer mode; in every other case the shared list
				// keeps both the files and their entries.
				while (imageFiles.size() > 0) {
					((File)imageFiles.remove(0)).delete();
				}
			}
		}
	}

	//-----------------------------------------------------------------------------------------//

	protected void warningOutput(Throwable e, String format, Object[] args) {
		// Both overloads drop the message without output when no SqlDriverMessage is set.
		if (messageOut != null)
			messageOut.warningOutput(e, format, args);
	}

	protected void warningOutput(Throwable e, String format) {
		if (messageOut != null)
			messageOut.warningOutput(e, format);
	}

	//-----------------------------------------------------------------------------------------//

	/**
	 * メッセージ出力先の設定
	 * @param v	SqlDriverMessage 実装オブジェクト（省略時は null）
	 */
	public void setMessageOutput(SqlDriverMessage v) {
		messageOut = v;
	}

	/**
	 * マルチスレッドに対応するか
	 * @return true→対応する
	 */
	public boolean supportMultiThread() {
		return multithread;
	}
	/**
	 * 同期化用ロックオブジェクトを取得
	 * @return ロックオブジェクト
	 */
	public Object getLockObject() {
		// Every instance returns the same static object, so locking on it serializes work across
		// all SqlDriver instances in the JVM.
		return LOCK_OBJECT;
	}
	private static final Object LOCK_OBJECT = new Object();

	/**
	 * JDBC コネクションを取得
	 * @return Connection
	 */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * 生成時に指定された FileProperties を取得
	 * @return FileProperties
	 */
	public FileProperties getProperties() {
		return fileprops;
	}

	/**
	 * データベースのプロダクト名を取得
	 * @return データベースプロダクト名. 取得できない場合は空の文字列.
	 **/
	public String getDatabaseProductName() {
		// Name and version are joined with a space, each converted from the driver encoding; a
		// SQLException is converted and discarded, which leaves the empty result.
		String rv = "";
		try {
			if (dbMetaData != null) {
	   			rv = encoding.fromDB(dbMetaData.getDatabaseProductName()) + " "
					+ encoding.fromDB(dbMetaData.getDatabaseProductVersion());
			}
		}
		catch (SQLException e) {
			encoding.fromDB(e);
		}
		return rv;
	}

	/**
	 * 接続用 JDBC ドライバのプロダクト名を取得（JDBC ドライバのエンコードの確認用に利用）
	 * @return ドライバ名. 取得できない場合は空の文字列.
	 **/
	public String getDriverName() {
		String rv = "";
		try {
			if (dbMetaData != null) {
	   			rv = encoding.fromDB(dbMetaData.getDriverName()) + " "
					+ encoding.fromDB(dbMetaData.getDriverVersion());
			}
		}
		catch (SQLException e) {
			encoding.fromDB(e);
		}
		return rv;
	}

	/**
	 * データベースが使用する SQL 識別子をquote する文字列.
	 * 先頭と末尾のスペースは除去される。
	 * quote が使用できない場合は空白の文字列.
	 * @return データベース SQL 識別子 quote 文字列. 取得できない場合は空の文字列.
	 **/

	public String getIdentifierQuoteString() {
		String rv = "";
		try {
			if (dbMetaData != null) {
				String quote = dbMetaData.getIdentifierQuoteString();
				if (quote != null)
		   			rv = encoding.fromDB(quote.trim());
			}
		}
		catch (SQLException e) {
			encoding.fromDB(e);
		}
		return rv;
	}

	/**
	 * データベースの SQL キーワードをカンマ区切りの文字列で取得.
	 * @return データベース SQL キーワード. 取得できない場合は空の文字列.
	  **/
	public String getSQLKeywords() {
		String rv = "";
		try {
			if (dbMetaData != null) {
	   			rv = encoding.fromDB(dbMetaData.getSQLKeywords());
			}
		}
		catch (SQLException e) {
			encoding.fromDB(e);
		}
		return rv;
	}

	/**
	 * 文字列パターン検索において、ワイルドカード文字をエスケープする文字を取得.
	 * @return ワイルドカード文字エスケープ文字. 取得できない場合は空の文字列.
	  **/
	public String getSearchStringEscape() {
		String rv = "";
		try {
			if (dbMetaData != null) {
	   			rv = encoding.fromDB(dbMetaData.getSearchStringEscape());
			}
		}
		catch (SQLException e) {
			encoding.fromDB(e);
		}
		return rv;
	}

	//-----------------------------------------------------------------------------------------//

	/**
	 * QYS からのコンストラクタが利用されたかの確認
	 * @return QYS からのコンストラクタが利用された場合、true
	 */
	public boolean isGenerateMode() {
		return (generator != null);
	}

	/**
	 * 生成されたフォームの辞書名を取得
	 * @return 辞書名
	 */
	public String getFormName() {
		return (generator != null)? generator.getFormName(): "";
	}

	/**
	 * 生成されたフォームのモードを取得
	 * @return モード。生成モードでない場合は -1
	 */
	public int getFormMode() {
		return (generator != null)? generator.getFormMode(): -1;
	}

	/**
	 * 画面の値を検索条件設定する
	 * @param namevalues 画面の変数情報
	 * @param mode 条件設定のモード
	 * @throws SqlGeneratorException 生成モードでない場合など
	 */
	public void condition(String namevalues, int mode) throws SqlGeneratorException {
		if (generator == null)
			throw new SqlGeneratorException("Invalid Mode");
		generator.condition(namevalues, mode);
	}

	/**
	 * With a generator, each call produces fresh SQL from the current conditions; without one it
	 * returns the stored text, or the empty string once close has cleared it.
	 */
	public String getSqlString() throws SQLException, SqlGeneratorException {
		String sql = sqlString;
		if (generator != null) {
			sql = generator.generate();
		}
		else if (sql == null) {
			sql = "";
		}
		return sql;
	}

	//-----------------------------------------------------------------------------------------//

	public void execute() throws SQLException, SqlGeneratorException {

		String[] aliasNames = null;

		if (generator != null) {
			// In generate mode sqlString is overwritten with the newly generated SQL, and the
			// generator's alias names are passed on so the result columns take those names.
			sqlString = generator.generate(); // エンコード前の文字列を保持しておく
			aliasNames = generator.getResultAliasNames();
		}

		execute(sqlString, aliasNames);

	}

	/**
	 * SQL の実行（ResultSet など、すべてをセットアップする）
	 * @param sql 実行したい SQL 文
	 * @throws SQLException JDBC 操作上の例外
	 */
	public void execute(String sql) throws SQLException {
		execute(sql, null);
	}

	/**
	 * SQL の実行（ResultSet など、すべてをセットアップする）
	 * @param sql 実行したい SQL 文
	 * @param aliasNames カラムの別名（null 可）
	 * @throws SQLException JDBC 操作上の例外
	 */
	public void execute(String sql, String[] aliasNames) throws SQLException {

		// Any previous ResultSet and Statement are closed first, so only one query result is open
		// per instance.
		clean();

		warningOutput(null, "execute sql string : " + sql);

		try {
			statement = connection.createStatement();
			// The SQL is converted to the driver encoding only here, after the log line above has
			// recorded it unconverted.
			resultSet = statement.executeQuery(encoding.toDB(sql));
			rsMetaData = resultSet.getMetaData();
			columnNames = new String[rsMetaData.getColumnCount()];
			columnDatas = new Object[columnNames.length];
			columnFlags = new int[columnNames.length];
			// With aliases {"A", ""} and three result columns, column 0 is named A, columns 1 and
			// 2 fall back to their driver labels, and a null label becomes (unknown).
			for (int i = 0; i < columnNames.length; i++) {
				String name = null;
				if ((aliasNames != null) && (i < aliasNames.length)) {
					String alias = aliasNames[i];
					if ((alias != null) && (alias.length() > 0)) {
						name = alias; // position が有効な alias があれば、それを優先
					}
				}
				if (name == null) {
					name = encoding.fromDB(rsMetaData.getColumnLabel(i + 1));
				}
				columnNames[i] = ((name != null) ? name : "(unknown)");
				columnFlags[i] = 0;
			}
		}
		catch (SQLException e) {
			throw encoding.fromDB(e);
		}
	}

	/**
	 * 更新系 SQL の実行
	 * @param sql 実行したい SQL 文
	 * @throws SQLException JDBC 操作上の例外
	 */
	public void executeUpdate(String sql) throws SQLException {

		try {
			// A separate Statement leaves any open query in statement and resultSet untouched; it
			// is closed even when the update throws, and a close error is printed, not thrown.
			Statement stmt = connection.createStatement();
			try {
				stmt.executeUpdate(encoding.toDB(sql));
			}
			finally {
				try {
					stmt.close();
				}
				catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		catch (SQLException e) {
			throw encoding.fromDB(e);
		}
	}

	/**
	 * Returns the number of bytes copied through a 2048-byte buffer until read returns -1; the
	 * streams are neither flushed nor closed here.
	 */
	private long copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] b = new byte[2048];
		long size = 0;
		while (true) {
			int len = is.read(b);
			if (len < 0) {
				break;
			}
			os.write(b, 0, len);
			size += len;
		}
		return size;
	}

	/**
	 * Writes a column stream to a new temporary file named with a millisecond timestamp and the
	 * given type as its extension. An empty stream yields null and its file is deleted; otherwise
	 * the file is recorded in imageFiles. The input stream is closed in every case.
	 */
	private File createImageFile(InputStream is, String type) throws IOException {

		File file = null;
		try {
			String fmt = "yyyyMMddHHmmssSSS";
			String prefix = "svf_query_"
				+ new SimpleDateFormat(fmt).format(new Date())
				+ "_";
			// Example: type "png" gives the suffix ".png", and an empty type gives no extension.
			String suffix = (type.length() == 0)? "" : "." + type;
			File f = File.createTempFile(prefix, suffix);
			try {
				FileOutputStream os = new FileOutputStream(f);
				try {
					if (copyStream(is, os) > 0) {
						file = f;
						imageFiles.addElement(f);
						// Nulling f marks success so the finally block below keeps the file; every
						// other path deletes it.
						f = null;
					}
				}
				finally {
					os.close();
				}
			}
			finally {
				if (f != null) {
					f.delete();
				}
			}
		}
		finally {
			is.close();
		}
		return file;
	}
	/**
	 * A column counts as an image column when its lowercased name contains this marker after at
	 * least one character; the text after the marker becomes the file type.
	 */
	private static final String IMAGE_TYPE_SEPARATOR = "$file$";

	/**
	 * 次の行に移動
	 * @return 次の行が存在する場合は true、それ以外の場合は false
	 * @throws SQLException JDBC 操作上の例外
	 */
	public boolean fetch() throws SQLException {

		boolean rv = false;

		try {
			// fetch must follow execute, because it reads the resultSet and columnDatas that
			// execute sets up.
			rv = resultSet.next();
			if (rv) {
				for (int i = 0; i < columnDatas.length; i++) {
					try {
						columnDatas[i] = null; // next() で先頭に移動しても、このクラスの中では前の値を保持しているので、一旦 null にしておかないとダメ
						String name = getColumnName(i);
						// Example: PHOTO$FILE$jpg has the marker at index 5, so a binary or BLOB
						// value goes to a temporary file with suffix .jpg; the type is cut from
						// the original-case name, and a name that starts with the marker, at index
						// 0, is not treated as an image.
						int pos = name.toLowerCase().indexOf(IMAGE_TYPE_SEPARATOR);
						if (pos > 0) {
							try {
								String type = name.substring(pos + IMAGE_TYPE_SEPARATOR.length());
								InputStream is;
								// Only the binary SQL types and BLOB take the file path; for any
								// other type the switch breaks out and the column is read normally
								// below.
								switch (resultSet.getMetaData().getColumnType(i + 1)) {
								case java.sql.Types.BINARY:
								case java.sql.Types.VARBINARY:
								case java.sql.Types.LONGVARBINARY:
									// バイナリ型
									is = resultSet.getBinaryStream(i + 1);
									if (is != null) {
										columnDatas[i] = createImageFile(is, type);
									}
									// continue skips the normal read, so a null stream leaves the
									// column value null.
									continue;
								case java.sql.Types.BLOB:
									// Blob 対応（Blob オブジェクトを介して値を取得する）
									Blob blob = resultSet.getBlob(i + 1);
									if (blob != null) {
										is = blob.getBinaryStream();
										if (is != null) {
											columnDatas[i] = createImageFile(is, type);
										}
									}
									continue;
								default:
									break;
								}
							}
							catch (Throwable e) {
								// Any failure while writing the file is rewrapped as a
								// SQLException, so the per-column catch below logs it and the loop
								// moves on to the next column.
								throw new SQLException(e.getMessage());
							}
						}
						switch (columnFlags[i]) {
						case 1:
							columnDatas[i] = resultSet.getObject(i + 1);
							break;
						default:
							try {
								columnDatas[i] = resultSet.getString(i + 1);
							}
							catch (SQLException e) {
								columnFlags[i] = 1;
								columnDatas[i] = resultSet.getObject(i + 1);
							}
							break;
						}
					}
					catch (SQLException e) {
						// A read error in one column is logged and leaves that column null, so the
						// row is still returned.
						warningOutput(encoding.fromDB(e),
							"jdbc column data read error: [" + getColumnName(i) + "]");
					}
				}
			}
		}
		catch (SQLException e) {
			throw encoding.fromDB(e);
		}

		// Reaching the end closes the query resources at once, so after a false return the column
		// accessors must not be used until the next execute.
		if (!rv) {
			clean();
		}
		return rv;
	}

	/**
	 * カレントカーソルにあるカラムデータを取得
	 * @param column カラム位置
	 * @return カラムデータ文字列、取得できない場合は 空文字列（範囲外の位置を指定した場合は null）
	 */
	public String getColumnData(int column) {
		// Out-of-range positions return null; a null value becomes the empty string, and a File
		// value goes through String.valueOf, which gives its path.
		if (column >= 0 && column < columnNames.length) {
			Object obj = columnDatas[column];
			if (obj == null) {
				obj = "";
			}
			try {
				// The value is first decoded from the driver encoding and then passed through the
				// character converter; a failure in either step is logged and yields the empty
				// string.
				obj = converter.convert(encoding.fromDB(String.valueOf(obj)));
			}
			catch (Throwable e) {
				obj = "";
				warningOutput(e,
					"jdbc column data convert error: [" + getColumnName(column) + "]");
			}
			return String.valueOf(obj);
		}
		return null;
	}

	/**
	 * カラム名を取得
	 * @param column カラム位置
	 * @return カラム名文字列、範囲外の位置を指定した場合は null
	 */
	public String getColumnName(int column) {
		if (column >= 0 && column < columnNames.length) {
			return columnNames[column];
		}
		return null;
	}

	/**
	 * カラム数を取得
	 * @return カラム数
	 */
	public int getColumnCount() {
		return columnNames.length;
	}

	//-----------------------------------------------------------------------------------------//

	private static String getAlias(String name) {
		// Returns the JDBC name for a known key, so UID becomes user and PWD becomes password, and
		// returns the key itself otherwise.
		return alias.getProperty(name, name);
	}

	private static boolean isAlias(String name) {
		return alias.containsKey(name);
	}

	private static boolean isKeyword(String name) {
		return keywords.containsKey(name);
	}

	//-----------------------------------------------------------------------------------------//

	/**
	 * システム用プロパティが除外済みの JDBC 接続用プロパティを作成
	 * @param props 処理対象の Properties
	 * @return 変換済みの Properties
	 */
	private Properties createDriverProperties(Properties props) {

		// rv starts with every entry whose key is neither a reserved keyword nor starts with $,
		// renamed through the alias table; the argument handling below removes the entries it
		// consumes.
		TextProperties rv = new TextProperties();

		Enumeration e = props.keys();
		while (e.hasMoreElements()) {
			String key = e.nextElement().toString();
			String val = props.getProperty(key);
			if (!isKeyword(key)) {
				if (!key.startsWith("$")) {
					rv.put(getAlias(key), val);
				}
			}
		}

		String enc = props.getProperty(DRIVER_ENCODE, "");
		String fmt = props.getProperty(DRIVER_FORMAT, "");
		String cls = props.getProperty(DRIVER_CLASS, "");
		String url = props.getProperty(DRIVER_URL, "");

		// JDBC ドライバ種別のデフォルト値を切り替える、{0} をエントリ名で置き換える
		String[] arg = new String[0];
		// Defaults come from the driver kind's table row, in the order encode, outer-join format,
		// class, URL template and URL arguments; any of the first four given in props takes
		// precedence.
		String[] cnf = getDriverInfo(props.getProperty(DRIVER_KIND, DEFAULT_DRIVER));
		if (enc.length() == 0) enc = cnf[0];
		if (fmt.length() == 0) fmt = cnf[1];
		if (cls.length() == 0) cls = cnf[2];
		if (url.length() == 0) {
			url = cnf[3];
			// Template arguments from the table are used only when the URL also came from the
			// table.
			if (cnf.length > 4) {
				arg = new String[cnf.length - 4];
				System.arraycopy(cnf, 4, arg, 0, arg.length);
			}
		}
		else {
			// A user URL may be written as {template,arg,...} so that it survives the semicolon
			// split in parseConnectStr; {jdbc:x:{0},DBQ} gives the template jdbc:x:{0} and the
			// argument DBQ.
			if (url.startsWith(String.valueOf(BLOCK_BEGIN)) && url.endsWith(String.valueOf(BLOCK_END))) {
				url = url.substring(1, url.length()-1);
			}
			StringTokenizer st = new StringTokenizer(url, ",");
			Vector list = new Vector();
			while (st.hasMoreTokens()) {
				list.addElement(st.nextToken().trim());
			}
			if (list.size() > 0) {
				url = (String)list.elementAt(0);
				list.remove(0);
				arg = (String[])list.toArray(new String[list.size()]);
			}
		}

		Object[] objs = new Object[arg.length];
		StringBuffer prms = null;
		Properties addprops = new Properties();
		// Each argument has the form KEY, KEY=default, KEY=[REF] or KEY=[REF=default], [KEY]=...,
		// or *=.... Example: HOST=localhost gives db1 when props has HOST=db1 and localhost when
		// it has no HOST.
		for (int i = 0; i < objs.length; i++) {
			String key = arg[i];
			String val = "";
			String ref = "";
			int pos = key.indexOf('=');
			if (pos >= 0) {
				val = key.substring(pos + 1);
				key = key.substring(0, pos);
			}
			// A bracketed value takes its value from the entry REF, falling back to the default
			// after '=', and REF is removed from the driver properties.
			if (val.startsWith("[") && val.endsWith("]")) {
				ref = val.substring(1, val.length() - 1);
				val = "";
				pos = ref.indexOf('=');
				if (pos >= 0) {
					val = ref.substring(pos + 1);
					ref = ref.substring(0, pos);
				}
				val = props.getProperty(ref, val);
				rv.remove(ref);
            }
			// A bracketed key still fills its placeholder with val but skips the lookup by KEY,
			// and the pair is added back as a driver property named KEY after the URL is built.
			if (key.startsWith("[") && key.endsWith("]")) {
				key = key.substring(1, key.length() - 1);
				addprops.put(key, val);
			}
			else if (key.equals("*")) {
				prms = new StringBuffer(val);
			}
			else {
				val = props.getProperty(key, val);
			}
			objs[i] = val;
			// Every argument's key is removed from the driver properties, so a value used in the
			// URL is not also passed to the driver as a property.
			rv.remove(key);
		}

		// MessageFormat 用に、引数番号以外の { } と ' をエスケープする
		StringBuffer sb = new StringBuffer(url);
		// Scanning backwards puts each insertion into sb at a position already visited, so indexes
		// into url and sb still match for the characters that remain.
		for (int i = url.length() - 1; i >= 0; i--) {
			char c = url.charAt(i);
			// Single quotes are doubled so that MessageFormat outputs them literally.
			if (c == '\'') {
				sb.insert(i, c);
			}
			else if (c == '}') {
				// A brace belongs to a placeholder only when the text between it and its partner
				// is all digits; otherwise it is wrapped in quotes, so jdbc:x:{a}/{0} becomes
				// jdbc:x:'{'a'}'/{0}, which formats to jdbc:x:{a}/ followed by the first argument.
				boolean escape = true;
				int left = url.lastIndexOf('{', i);
				if (left >= 0) {
					escape = false;
					for (int j = left + 1; j < i; j++) {
						if ("0123456789".indexOf(url.charAt(j)) < 0) {
							escape = true;
							break;
						}
					}
				}
				if (escape) {
					sb.insert(i + 1, '\'');
					sb.insert(i, '\'');
				}
			}
			else if (c == '{') {
				boolean escape = true;
				int right = url.indexOf('}', i);
				if (right > i) {
					escape = false;
					for (int j = i + 1; j < right; j++) {
						if ("0123456789".indexOf(url.charAt(j)) < 0) {
							escape = true;
							break;
						}
					}
				}
				if (escape) {
					sb.insert(i + 1, '\'');
					sb.insert(i, '\'');
				}
			}
		}
		url = sb.toString();

		// URL の埋め込み
		url = MessageFormat.format(url, objs);

		// With the built-in ODBC row, template jdbc:odbc:; and argument * start an empty suffix;
		// given DSN=X and UID=u, DSN is not an alias key, so DSN=X; is appended and removed, while
		// user stays a property, giving jdbc:odbc:;DSN=X;.
		if (prms != null) {
			Enumeration en = rv.keys();
			while (en.hasMoreElements()) {
				String key = en.nextElement().toString();
				if (!isAlias(key)) {
					prms.append(key).append("=").append(rv.getProperty(key)).append(";");
					rv.remove(key);
				}
			}
			url = url + prms.toString();
		}

		Enumeration en = addprops.keys();
		while (en.hasMoreElements()) {
			String key = en.nextElement().toString();
			String val = addprops.getProperty(key, "");
			rv.put(key, val);
		}

		// The resolved values are written back into props, which is the caller's properties field,
		// where the constructor reads them next.
		props.put(DRIVER_ENCODE, enc);
		props.put(DRIVER_FORMAT, fmt);
		props.put(DRIVER_CLASS, cls);
		props.put(DRIVER_URL, url);

		return rv.convert();
	}

	//-----------------------------------------------------------------------------------------//

	private Properties margeConnectProperties(Properties props, String kind, String connect) {

		// The generator's stored connect string is parsed in MODE_FILE, which drops FILEDSN, and
		// its driver kind is set; the caller's connection-string entries are copied over last, so
		// they win on equal keys, $KIND included.
		Properties rv = parseConnectStr(connect, MODE_FILE);
		rv.put(DRIVER_KIND, kind);

		Enumeration e = props.keys();
		while (e.hasMoreElements()) {
			String key = e.nextElement().toString();
			String val = props.getProperty(key);
			rv.put(key, val);
		}

		return rv;
	}

	public static Properties parseConnectStr(String conn, int mode) {

		Properties rv = new TextProperties();

		// Appending a delimiter makes the last token end the same way as the others.
		conn = conn + TOKEN_DELIMITER;
		int count = conn.length();
		int block = 0;
		int start = 0;
		for (int i = 0; i < count; i++) {
			char c = conn.charAt(i);
			// Inside braces, delimiters are not split points, braces stay in the value, and a
			// nested { is counted so that only the matching } ends the block; A=1;$URL={x;y};B
			// gives A=1 and $URL={x;y}, while B is dropped because its value is empty.
			if (c == BLOCK_BEGIN) {
				block++;
			}
			else if (block > 0) {
				if (c == BLOCK_END) {
					block--;
				}
			}
			else if (c == TOKEN_DELIMITER) {
				String token = conn.substring(start, i);
				start = i + 1;
				String key;
				String val;
				int pos = token.indexOf(VALUE_SEPARATOR);
				if (pos >= 0) {
					key = token.substring(0, pos).trim();
					val = token.substring(pos + 1).trim();
				}
				else {
					key = token.trim();
					val = "";
				}
				// Tokens with an empty key or value are skipped, and a later token with an equal
				// key replaces an earlier one.
				if (key.length() > 0 && val.length() > 0) {
					switch (mode) {
					case MODE_FILE:
						if (key.equalsIgnoreCase("FILEDSN")) {
							continue; // MODE_FILE では FILEDSN を読み飛ばす
						}
					default:
					}
					rv.put(key, val);
				}
			}
		}
		return rv;
	}

	//-----------------------------------------------------------------------------------------//

	private static final Properties alias = new TextProperties();

	/** JDBC 接続文字列指定 */
	public static final String JDBC_CHARSET  = "charSet";
	/** JDBC 接続文字列指定 */
	public static final String JDBC_USERID   = "user";
	/** JDBC 接続文字列指定 */
	public static final String JDBC_PASSWORD = "password";
	/** ODBC 接続文字列指定(JDBC への変換) */
	public static final String ODBC_USERID   = "UID";
	/** ODBC 接続文字列指定(JDBC への変換) */
	public static final String ODBC_PASSWORD = "PWD";

	/** JDBC ドライバ・Oracle 指定 */
	public static final String APPS_ORG_ID = "ORG_ID";
	/** JDBC ドライバ・Oracle 指定 */
	public static final String APPS_ORG_NAME = "ORG_NAME";
	/** JDBC ドライバ・Oracle 指定 */
	public static final String APPS_PRE_PROC = "PRE_PROC";
	/** JDBC ドライバ・Oracle 指定 */
	public static final String APPS_POST_PROC = "POST_PROC";
	/** JDBC ドライバ・Oracle・Apps用 SQL */
	public static final String APPS_SET_ORG_ID = "begin fnd_client_info.set_org_context({0}); end;";
	/** JDBC ドライバ・Oracle・Apps用 SQL */
	public static final String APPS_SET_ORG_NAME = "begin setorgid_cai(''{0}''); end;";
	/** JDBC ドライバ・Oracle・Apps用 SQL */
	public static final String APPS_REG_ORG_PROC = "create or replace procedure setorgid_cai(orgname in varchar2) as clnt_info varchar2(64); x_orgid number; begin select organization_id into x_orgid from hr_operating_units where upper(name) like upper(orgname); clnt_info := to_char(x_orgid,'0999999999'); dbms_application_info.set_client_info(ltrim(clnt_info)); exception when others then clnt_info:=' '; dbms_application_info.set_client_info(clnt_info); end;";
	/** JDBC ドライバ・Oracle・Apps用 SQL */
	public static final String APPS_EXECUTE_PROC = "begin {0}; end;";

	static {
		// Keys in the alias table keep their JDBC name as properties and are never moved into the
		// * URL suffix; ODBC UID and PWD are renamed to user and password.
		alias.put(JDBC_CHARSET , JDBC_CHARSET);
		alias.put(JDBC_USERID  , JDBC_USERID);
		alias.put(JDBC_PASSWORD, JDBC_PASSWORD);
		alias.put(ODBC_USERID  , JDBC_USERID);
		alias.put(ODBC_PASSWORD, JDBC_PASSWORD);
		//Oracle専用の追加エントリ
		alias.put(APPS_ORG_ID, APPS_ORG_ID);
		alias.put(APPS_ORG_NAME, APPS_ORG_NAME);
		alias.put(APPS_PRE_PROC, APPS_PRE_PROC);
		alias.put(APPS_POST_PROC, APPS_POST_PROC);
	}

	/** 特別な指定ドライバ種別 */
	public static final String DRIVER_KIND   = "$KIND";
	/** 特別な指定データベース接続文字列 */
	public static final String DRIVER_URL    = "$URL";
	/** 特別な指定ドライバクラス名 */
	public static final String DRIVER_CLASS  = "$CLASS";
	/** 特別な指定アウタージョイン種別 */
	public static final String DRIVER_FORMAT = "$FORMAT";
	/** 特別な指定ドライバのエンコード種別 */
	public static final String DRIVER_ENCODE = "$ENCODE";
	/** 特別な指定ファイルのエンコード種別 */
	public static final String FILE_ENCODING = "$FILE.ENCODING";

	private static final Properties keywords = new TextProperties();

	static {
		// These $ keys steer driver selection and are never passed to the driver as properties.
		keywords.put(DRIVER_KIND  , DRIVER_KIND);
		keywords.put(DRIVER_URL   , DRIVER_URL);
		keywords.put(DRIVER_CLASS , DRIVER_CLASS);
		keywords.put(DRIVER_FORMAT, DRIVER_FORMAT);
		keywords.put(DRIVER_ENCODE, DRIVER_ENCODE);
		keywords.put(FILE_ENCODING, FILE_ENCODING);
	}

	//-----------------------------------------------------------------------------------------//

	public static final char TOKEN_DELIMITER = ';';
	public static final char VALUE_SEPARATOR = '=';
	public static final char BLOCK_BEGIN = '{';
	public static final char BLOCK_END  = '}';

	//-----------------------------------------------------------------------------------------//

	// ドライバ種別→ドライバ設定（エンコード, アウタージョイン種別, クラス名, URL, URL 引数...）
	private Hashtable drivers = new TextHashtable();

	/**
	 * Kind used when the connection string has no $KIND; it is replaced by Query.Default from the
	 * FileProperties.
	 */
	private String DEFAULT_DRIVER = "ODBC";

	// ドライバ種別の別名
	private String[] DRIVER_ALIAS_NAMES = {
		"ODBC=ODBC",
		"ORCL=ORCL.OCI8",
		"ORA81=ORCL.OCI8",
		"DB2=DB2.APP",
		"WAS=IBM.WAS",
		"SYBASE=SYBASE.TDS",
		"SQLSERVER=SQLSERVER",
	};

	// 組み込みのドライバ設定
	private static final Object[][] DEFAULT_DRIVER_PARAMS = {
		{ "ODBC" , new String[] {
			"0",
			"?", // AUTO
			"sun.jdbc.odbc.JdbcOdbcDriver",
			"jdbc:odbc:;",
			"*"
		}},
		{ "ORCL.OCI8", new String[] {
			"0",
			"2",
			"oracle.jdbc.driver.OracleDriver",
			"jdbc:oracle:oci8:@{0}",
			"DBQ",
			"DSN"
		}},
		{ "ORCL.THIN", new String[] {
			"0",
			"2",
			"oracle.jdbc.driver.OracleDriver",
			"jdbc:oracle:thin:@{0}:{1}:{2}",
			"DBQ=localhost",
			"PORT=1521",
			"SID=ORCL",
			"DSN"
		}},
		{ "ORCL.KPRB", new String[] {
			"0",
			"2",
			"oracle.jdbc.driver.OracleDriver",
			"jdbc:oracle:kprb:",
			"DBQ",
			"DSN"
		}},
		{ "DB2.APP", new String[] {
			"0",
			"1",
			"COM.ibm.db2.jdbc.app.DB2Driver",
			"jdbc:db2:{0}",
			"DBALIAS",
			"DSN"
		}},
		{ "DB2.NET", new String[] {
			"0",
			"1",
			"COM.ibm.db2.jdbc.net.DB2Driver",
			"jdbc:db2://{0}:{1}/{2}",
			"HOST=localhost",
			"PORT=50002",
			"DBALIAS",
			"DSN"
		}},
		{ "IBM.WAS", new String[] {
			"0",
			"?", // AUTO
			"com.ibm.ejs.ns.jndi.CNInitialContextFactory",
			"jndi:jdbc/{0}",
			"DBALIAS",
			"DSN"
		}},
		{ "SYBASE.TDS", new String[] {
			"0",
			"1",
			"com.sybase.jdbc.SybDriver",
			"jdbc:sybase:Tds:{0}:{1}?{2}",
			"HOST=localhost",
			"PORT=2638",
			"DBQ",
			"DSN"
		}},
		{ "SYBASE.INT", new String[] {
			"0",
			"1",
			"com.sybase.jdbc.SybDriver",
			"jdbc:default:connection",
			"DBQ",
			"DSN"
		}},
		{ "IDB", new String[] {
			"0",
			"1",
			"org.enhydra.instantdb.jdbc.idbDriver",
			"jdbc:idb:{0}",
			"DBQ",
			"DSN"
		}},
		{ "INTERBASE.WIN", new String[] {
			"0",
			"1",
			"interbase.interclient.Driver",
			"jdbc:interbase://{0}/{1}",
			"HOST=localhost",
			"DB",
			"DSN"
		}},
		{ "INTERBASE.UNI", new String[] {
			"0",
			"1",
			"interbase.interclient.Driver",
			"jdbc:interbase://{0}/{1}/{2}",
			"HOST=localhost",
			"UID",
			"DB",
			"DSN"
		}},
		{ "JDS.LOCAL", new String[] {
			"0",
			"?", // AUTO
			"com.borland.datastore.jdbc.DataStoreDriver",
			"jdbc:borland:dslocal:{0}",
			"DBQ",
			"DSN"
		}},
		{ "JDS.REMOTE", new String[] {
			"0",
			"?", // AUTO
			"com.borland.datastore.jdbc.DataStoreDriver",
			"jdbc:borland:dsremote://{0}/{1}",
			"HOST=localhost",
			"DBN",
			"DSN"
		}},
		{ "MSSQL4", new String[] {
			"0",
			"1",
			"weblogic.jdbc.mssqlserver4.Driver",
			"jdbc:weblogic:mssqlserver4:{0}:{1}",
			"HOST=localhost",
			"PORT=1433",
			"DSN"
		}},
		{ "SQLSERVER", new String[] {
			"0",
			"1",
			"com.microsoft.jdbc.sqlserver.SQLServerDriver",
			"jdbc:microsoft:sqlserver://{0}:{1};X=Y;",
			"HOST=localhost",
			"PORT=1433",
			"DSN"
		}},
		{ "INFORMIX", new String[] {
			"0",
			"1",
			"com.informix.jdbc.IfxDriver",
			"jdbc:informix-sqli://{0}:{1}/{2}:INFORMIXSERVER={3}",
			"HOST=localhost",
			"PORT=1526",
			"DBQ",
			"DBS",
			"DSN"
		}},
	};
	/**
	 * Returned by getOuterJoinType when no keyword group matches; it is replaced by
	 * Query.OuterJoinTypeDefault.
	 */
	private int DEFAULT_OJ_TYPE = 1;
	// アウタージョイン種別ごとの、ドライバ情報に含まれるキーワード
	private String[][] OJ_TYPES = {
		new String[0],
		new String[0],
		new String[] {"ORACLE","SQOCI32","SQORA32","BTRIEVE"},		// Oracle, Btrieve等
		new String[0],
		new String[0],
	};

	/**
	 * Builds this instance's driver table. Built-in rows go in first, then Query.Driver.<kind>
	 * entries with at least four comma-separated values add or replace rows. Then each alias in
	 * Query.Drivers, DRIVER_ALIAS_NAMES by default, copies the row of its target. So A=B maps kind
	 * A to B's row as it stands after the file entries, and an unknown B or an '=' at either end
	 * is ignored.
	 */
	private void readSqlDriverProperties(FileProperties props) {

		DEFAULT_DRIVER = props.getProperty("Query.Default", DEFAULT_DRIVER);

		for (int i = 0; i < DEFAULT_DRIVER_PARAMS.length; i++) {
			drivers.put(DEFAULT_DRIVER_PARAMS[i][0],
						DEFAULT_DRIVER_PARAMS[i][1]);
		}

		String drvKeyPrefix = "Query.Driver";
		// ファイルから引数と項目を取得する "Query.Driver.***"
		Enumeration e = props.keys();
		while (e.hasMoreElements()) {
			String key = e.nextElement().toString();
			if (key.startsWith(drvKeyPrefix + ".")) {
				String[] prms = new String[0];
				prms = props.getProperty(key, prms, ",");
				if (prms.length >= 4) {
					key = key.substring((drvKeyPrefix.length()+1));
					drivers.put(key, prms);
				}
			}
		}

		String[] names = props.getProperty("Query.Drivers", DRIVER_ALIAS_NAMES, ",");
		for (int i = 0; i < names.length; i++) {
			String alias = names[i];
			int pos = alias.indexOf('=');
			if (pos > 0 && pos < alias.length() - 1) {
				String key = alias.substring(pos + 1);
				alias = alias.substring(0, pos);
				String[] prms = (String[])drivers.get(key);
				if (prms != null) {
					drivers.put(alias, prms);
				}
			}
		}

		DEFAULT_OJ_TYPE = props.getProperty("Query.OuterJoinTypeDefault", DEFAULT_OJ_TYPE);
		// Keyword group i is read from Query.OuterJoinType<i>, and the built-in group is kept when
		// that entry is absent; only indexes 0 to 4 exist.
		for (int i = 0; i < OJ_TYPES.length; i++) {
			OJ_TYPES[i] = props.getProperty("Query.OuterJoinType" + i, OJ_TYPES[i], ",");
		}
	}

	private String[] getDriverInfo(String name) {
		String[] rv = (String[])drivers.get(name);
		// Unknown kinds, and rows with fewer than four values, get a fallback row whose class and
		// URL are both (undefined).
		if (rv == null || rv.length < 4) {
			// 未登録のドライバ種別
			rv = new String[] {"0", "?", "(undefined)", "(undefined)"};
		}
		return rv;
	}

	private int getOuterJoinType(String drvinfo) {
		Text name = new Text(drvinfo);
		// Groups are tested in index order, and the first group with a keyword found in the string
		// wins; among the built-in groups only index 2 has keywords, so other driver strings get
		// DEFAULT_OJ_TYPE.
		for (int i = 0; i < OJ_TYPES.length; i++) {
			for (int j = 0; j < OJ_TYPES[i].length; j++) {
				if (name.indexOf(OJ_TYPES[i][j]) >= 0) {
					return i;
				}
			}
		}
		return DEFAULT_OJ_TYPE;
	}

}
