/*
 * Builds SqlDriver instances from a VrqObject and database credentials. The three-argument
 * createSqlDriver picks a class loader and passes it to the four-argument form: a
 * JdbcDriverClassLoader over the library files named in the DatabaseSection, or the system class
 * loader when none are named. The four-argument form gathers the driver's inputs: FileProperties,
 * a user/password connect string, a WinProfile and a message object whose verbosity follows debug
 * mode. getDefaultFileProperties stores what it builds in the shared VrqObjectConfiguration and
 * returns any object already stored there instead of reading the resource bundle again.
 */
package jp.co.cybelio.vrq.util;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ResourceBundle;

import jp.co.cybelio.vrq.VrqObjectConfiguration;
import jp.co.cybelio.vrq.VrqObjectException;
import jp.co.cybelio.vrq.connect.JdbcDriverClassLoader;
import jp.co.cybelio.vrq.connect.WinProfileGenerator;
import jp.co.cybelio.vrq.io.DefaultSqlDriverMessage;
import jp.co.cybelio.vrq.om.DatabaseSection;
import jp.co.cybelio.vrq.om.VrqObject;
import jp.co.cybelio.vrq.sql.io.WinProfile;
import jp.co.cybelio.vrq.sql.query.SqlDriver;
import jp.co.cybelio.vrq.sql.util.FileProperties;
import jp.co.cybelio.vrq.sql.vfreport.Constants;

/**
 * {@link jp.co.cybelio.vrq.sql.query.SqlDriver}に関連する各種ユーティリティメソッドを提供します。<br>
 */
public class SqlDriverUtilities {

    /**
     * Shared configuration read for debug mode and encoding, and used to hold the FileProperties
     * built by getDefaultFileProperties.
     */
    private static VrqObjectConfiguration config =
            VrqObjectConfiguration.getInstance();

    private SqlDriverUtilities() {
    }

    /**
     * 指定の{@link VrqObject}を元に{@link SqlDriver}インスタンスを生成します。
     *
     * @param vrqObject VrqObejct
     * @param userName DBユーザ名
     * @param password DBユーザパスワード
     * @return SqlDriver
     * @throws SQLException SQLExceptionが送出された場合
     * @throws VrqObjectException その他何らかのExceptionが送出された場合
     */
    public static SqlDriver createSqlDriver(VrqObject vrqObject ,
                                            String userName ,
                                            String password)
        throws SQLException , VrqObjectException {
        ClassLoader jdcl = null;
        DatabaseSection ds = vrqObject.getDatabaseSection();
        String[] paths = ds.getLibraryPaths();
        // An empty path list selects the system class loader below instead of a
        // JdbcDriverClassLoader.
        if (paths.length > 0) {
            ArrayList al = new ArrayList();
            for (int i = 0; i < paths.length; i++) {
                File f = new File(paths[i]);
                // Only existing regular files are kept; directories and paths that do not exist
                // are dropped without notice, so libs can be shorter than paths or even empty.
                if (!f.isDirectory() && f.isFile())
                    al.add(f);
            }
            final File[] libs = new File[al.size()];
            int index = 0;
            for (Iterator it = al.iterator(); it.hasNext(); )
                libs[index++] = (File) it.next();

            // Creating the loader inside doPrivileged runs it with this class's own permissions
            // under a security manager, rather than those of every caller on the stack.
            jdcl = (JdbcDriverClassLoader) AccessController
                    .doPrivileged(new PrivilegedAction() {
                public Object run() {
                    return new JdbcDriverClassLoader(libs , new JdbcDriverClassLoader());
                }
            });
        } else {
            jdcl = ClassLoader.getSystemClassLoader();
        }
        return SqlDriverUtilities.createSqlDriver(vrqObject ,
                                                  userName ,
                                                  password ,
                                                  jdcl);
    }

    /**
     * 指定の{@link VrqObject}を元に{@link SqlDriver}インスタンスを生成します。<br>
     *
     * @param vrqObject VrqObejct
     * @param userName DBユーザ名
     * @param password DBユーザパスワード
     * @param classLoader SqlDriverに指定するClassLoader
     * @return SqlDriver
     * @throws SQLException SQLExceptionが送出された場合
     * @throws VrqObjectException その他何らかのExceptionが送出された場合
     */
    public static SqlDriver createSqlDriver(VrqObject vrqObject ,
                                            String userName ,
                                            String password ,
                                            ClassLoader classLoader)
        throws SQLException , VrqObjectException {

        FileProperties fp = getDefaultFileProperties();

        // Empty when userName is null or empty, otherwise of the form user=...;password=..., see
        // getUserNameAndPasswordString.
        String userNameAndPassword =
            getUserNameAndPasswordString(userName , password);

        WinProfile winProf =
            WinProfileGenerator.getWinProfile(vrqObject , userName , password);

        DefaultSqlDriverMessage dsdm = new DefaultSqlDriverMessage();
        dsdm.setVerbose(config.isDebugMode());

        SqlDriver sqlDriver = null;
        try {
            sqlDriver = new SqlDriver(dsdm ,
                                      fp ,
                                      null ,
                                      userNameAndPassword ,
                                      null ,
                                      winProf ,
                                      SqlDriver.MODE_FILE ,
                                      classLoader);
        } catch (SQLException sqle) {
            // SQLException passes through unchanged; any other Throwable from the constructor,
            // Errors included, is wrapped in a VrqObjectException, so its failures surface only as
            // the two declared types.
            throw sqle;
        } catch (Throwable t) {
            throw new VrqObjectException(t);
        }
        return sqlDriver;
    }

    /**
     * VR用のメタ情報を持つ{@link FileProperties}を生成します。<br>
     * ResourceBundleの'jp.co.cybelio.vrq.sql.vfreport'が存在する環境下で動作します。<br>
     *
     * @return FileProperties
     */
    public static FileProperties getDefaultFileProperties() {
        // A non-null stored object is returned as is, so neither the bundle nor the current
        // encoding setting is read again.
        FileProperties fp =
           (FileProperties) config.getSqlDriverFileProperties();

        if (fp != null) {
            return fp;
        } else {
            fp = new FileProperties();
        }

        // FileProperties の取得 (ResourceBundleから)
        ResourceBundle bundle =
                ResourceBundle.getBundle("jp.co.cybelio.vrq.sql.vfreport");
        // Every key of the bundle is copied; a key whose getString call throws, for example
        // because its value is not a String, is skipped. getBundle itself throws
        // MissingResourceException when the bundle cannot be found.
        Enumeration enu = bundle.getKeys();
        for (; enu.hasMoreElements();) {
            String key = (String) enu.nextElement();
            try {
                String value = bundle.getString(key);
                fp.put(key , value);
            } catch (Exception e) {
                // ignore
            }
        }

        // エンコード（システム或いは拡張設定）
        String enc = config.getVrqEncoding();
        // The configured encoding wins; a null or empty one falls back to the JVM's file.encoding
        // system property.
        if (enc == null || enc.length() == 0)
            enc = System.getProperties().getProperty("file.encoding");

        // Written after the bundle entries, so it replaces any bundle value under the same key.
        fp.put(Constants.CURRENT_ENCODING_PROP_NAME , enc);

       // キャッシュ
       config.setSqlDriverFileProperties(fp);

       return fp;
    }

    /**
     * userNameとpasswordをSQLDriverのconnectStr形式にして返却します。<br>
     * 
     * @param userName ユーザ名
     * @param password パスワード
     * @return userNameとpasswordのSqlDriverのconnectStr形式での文字列
     */
    private static String getUserNameAndPasswordString(String userName ,
                                                       String password) {
        // A null or empty user name gives "" even when a password is given. Once there is a user
        // the password key is always written: user app with a null password gives
        // "user=app;password=".
        if (userName == null || userName.length() == 0) {
            return "";
        } else {
            StringBuffer sb = new StringBuffer("user=");
            sb.append(userName);
            sb.append(";password=");
            if (password != null && password.length() > 0) {
                sb.append(password);
            }
            return sb.toString();
        }
    }

}
