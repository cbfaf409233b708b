/*
 * Stand-in for the JNDI naming service of an application server: the context factory that
 * SqlDriver's built-in driver kind IBM.WAS (alias WAS) names. No server runs here. The context
 * looks NAME up as the system property of that name, which holds a JDBC URL on this machine, and
 * gives a DataSource that connects to it through java.sql.DriverManager. Only the members that
 * SqlJndiDriver calls do any work.
 */
package com.ibm.ejs.ns.jndi;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

public class CNInitialContextFactory implements InitialContextFactory {

    public Context getInitialContext(Hashtable environment) throws NamingException {
        return new InitialContext(true) {
            public Object lookup(String name) throws NamingException {
                String url = System.getProperty(name);
                if (url == null) {
                    throw new NameNotFoundException(name);
                }
                return new UrlDataSource(url);
            }
        };
    }

    /** A DataSource for one JDBC URL. */
    static class UrlDataSource implements DataSource {

        private final String url;

        UrlDataSource(String url) {
            this.url = url;
        }

        public Connection getConnection(String user, String password) throws SQLException {
            return DriverManager.getConnection(url, user, password);
        }

        public Connection getConnection() throws SQLException {
            throw new SQLFeatureNotSupportedException();
        }

        public PrintWriter getLogWriter() {
            return null;
        }

        public void setLogWriter(PrintWriter out) {
        }

        public void setLoginTimeout(int seconds) {
        }

        public int getLoginTimeout() {
            return 0;
        }

        public Logger getParentLogger() throws SQLFeatureNotSupportedException {
            throw new SQLFeatureNotSupportedException();
        }

        public Object unwrap(Class iface) throws SQLException {
            throw new SQLFeatureNotSupportedException();
        }

        public boolean isWrapperFor(Class iface) {
            return false;
        }
    }
}
