/*
 * Stand-in for sun.jdbc.odbc.JdbcOdbcDriver, the JDBC-ODBC bridge gone from the JDK since Java 8.
 * No ODBC driver manager runs here. It accepts jdbc:odbc: URLs, takes the data source name (the
 * DSN entry of the connection string, or the bare name), looks it up as the system property of
 * that name, which holds a JDBC URL on this machine, and connects to it through
 * java.sql.DriverManager with the user and password it was given. charSet is the bridge's own
 * setting and is not handed on.
 */
package sun.jdbc.odbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Logger;

public class JdbcOdbcDriver implements Driver {

    private static final String PREFIX = "jdbc:odbc:";

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String dsn = null;
        StringTokenizer st = new StringTokenizer(url.substring(PREFIX.length()), ";");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            int pos = token.indexOf('=');
            if (pos < 0) {
                dsn = token.trim();
            } else if (token.substring(0, pos).trim().equalsIgnoreCase("DSN")) {
                dsn = token.substring(pos + 1).trim();
            }
        }
        String target = (dsn == null) ? null : System.getProperty(dsn);
        if (target == null) {
            throw new SQLException("Data source name not found: " + dsn, "IM002");
        }
        return DriverManager.getConnection(target, info.getProperty("user"),
                info.getProperty("password"));
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 2;
    }

    public int getMinorVersion() {
        return 1;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
