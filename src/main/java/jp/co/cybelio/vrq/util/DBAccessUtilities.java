/*
 * Static helpers that work on a VrqObject's database and query sections. They load the JDBC driver
 * named there, if need be through a class loader built over the section's library files, and
 * connect with the user and password added to the section's properties. They also parse bracketed
 * variables [type|prompt|default] out of query conditions and write values back in their place.
 * updateResultSection chains these steps: it fills placeholders on a clone, runs the query, and
 * rebuilds the result section from the column metadata.
 */
package jp.co.cybelio.vrq.util;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import jp.co.cybelio.vrq.QueryVariableFormatException;
import jp.co.cybelio.vrq.QueryVariableMissingValueException;
import jp.co.cybelio.vrq.VrqObjectConfiguration;
import jp.co.cybelio.vrq.VrqObjectException;
import jp.co.cybelio.vrq.connect.JdbcDriverClassLoader;
import jp.co.cybelio.vrq.om.DatabaseSection;
import jp.co.cybelio.vrq.om.QueryCondition;
import jp.co.cybelio.vrq.om.QuerySection;
import jp.co.cybelio.vrq.om.QuerySubSection;
import jp.co.cybelio.vrq.om.QueryVariable;
import jp.co.cybelio.vrq.om.QueryVariableSet;
import jp.co.cybelio.vrq.om.ResultSection;
import jp.co.cybelio.vrq.om.ResultSubSection;
import jp.co.cybelio.vrq.om.VrqObject;
import jp.co.cybelio.vrq.sql.query.SqlDriver;

public class DBAccessUtilities {

    /**
     * Supplies the DispCommandConverter that updateResultSection and usePivot use to classify each
     * subsection's display command.
     */
    private static VrqObjectConfiguration config = VrqObjectConfiguration
            .getInstance();

    /**
     * Placeholder values used only in updateResultSection, so that a query with unfilled variables
     * can still run to produce metadata; any type other than date, time or datetime gets "0".
     */
    private static final String TYPE_D_VALUE = "1900-01-01";

    private static final String TYPE_T_VALUE = "00:00:00";

    private static final String TYPE_S_VALUE = "1900-01-01 00:00:00";

    private static final String TYPE_ELSE_VALUE = "0";

    /**
     * Keys under which the credentials are put into the connection properties.
     */
    private static final String DB_USERNAME = "user";

    private static final String DB_PASSWORD = "password";

    /**
     * Delimiters that enclose a query variable inside a condition string.
     */
    private static final String LEFT_BRACKET = "[";

    private static final String RIGHT_BRACKET = "]";

    private DBAccessUtilities() {
    }

    public static Connection getConnection(VrqObject vrqObject, String userName,
            String password) throws ClassNotFoundException, SQLException {
        // With a null parent, the built loader delegates to the system class loader. A null result
        // makes Class.forName search the bootstrap loader.
        ClassLoader cl = getJdbcDriverClassLoader(vrqObject, null);
        return getConnection(vrqObject, userName, password, cl);
    }

    public static Connection getConnection(final VrqObject vrqObject,
            final String userName, final String password,
            final ClassLoader classLoader) throws ClassNotFoundException,
            SQLException {

        DatabaseSection ds = vrqObject.getDatabaseSection();
        String driverName = ds.getClassName();
        Driver driver = null;
        try {
            // The driver is created and initialised directly instead of through DriverManager.
            // Instantiation failures, and a class that is not a Driver, surface as SQLException; a
            // missing class is rethrown as is.
            Class clazz = Class.forName(driverName, true, classLoader);
            driver = (Driver) clazz.newInstance();
        } catch (ClassNotFoundException cnfe) {
            throw cnfe;
        } catch (Exception ex) {
            throw new SQLException(ex.toString(), ex);
        }
        if (driver == null) {
            return null;
        }

        Properties props = ds.getProperties();

        // Null credentials are sent as empty strings.
        String user = userName;
        if (user == null)
            user = "";
        String passwd = password;
        if (passwd == null)
            passwd = "";

        props.setProperty(DB_USERNAME, user);
        props.setProperty(DB_PASSWORD, passwd);

        // Under the JDBC contract, connect returns null when the URL is not meant for this driver.
        return driver.connect(ds.getUrl(), props);
    }

    public static ClassLoader getJdbcDriverClassLoader(VrqObject vrqObject,
            ClassLoader parent) {

        DatabaseSection ds = vrqObject.getDatabaseSection();
        String driverName = ds.getClassName();

        // If the caller's own loader can already see the driver, the system class loader is
        // returned and no library paths are read.
        try {
            // Already Exists
            Class.forName(driverName);
            return ClassLoader.getSystemClassLoader();
        } catch (ClassNotFoundException cnfe) {
            // Not Exists -> Make ClassLoader
        }

        // A null result tells the caller the driver could not be located.
        if (ds.getLibraryPaths().length == 0) {
            return null;
        }

        final String[] paths = ds.getLibraryPaths();

        ArrayList al = new ArrayList();
        // Only existing regular files are kept; directories and missing paths are dropped
        // silently.
        for (int i = 0; i < paths.length; i++) {
            File f = new File(paths[i]);
            if (!f.isDirectory() && f.isFile()) {
                al.add(f);
            }
        }
        File[] libs = new File[al.size()];
        int index = 0;
        Iterator it = al.iterator();
        while (it.hasNext()) {
            libs[index++] = (File) it.next();
        }

        JdbcDriverClassLoader jdcl = null;
        if (parent == null) {
            // The loader is created inside doPrivileged, so a security manager checks this code's
            // permissions rather than the caller's.
            jdcl = (JdbcDriverClassLoader) AccessController
                    .doPrivileged(new PrivilegedAction() {
                        public Object run() {
                            return new JdbcDriverClassLoader(libs, ClassLoader
                                    .getSystemClassLoader());
                        }
                    });
        } else {
            jdcl = (JdbcDriverClassLoader) AccessController
                    .doPrivileged(new PrivilegedAction() {
                        public Object run() {
                            return new JdbcDriverClassLoader(libs, parent);
                        }
                    });
        }

        try {
            // Class Check
            Class.forName(driverName, true, jdcl);
            return jdcl;
        } catch (ClassNotFoundException cnfe) {
            return null;
        }

    }

    /**
     * columnIndex counts subsections, and conditionIndex restarts at 0 inside each one. The
     * variables of the third condition of the second subsection, for example, get column 1 and
     * condition 2, which updateQueryVariables later uses to find that condition again.
     */
    public static QueryVariableSet getQueryVariableSet(VrqObject vrqObject) {
        QueryVariableSet ret = new QueryVariableSet();
        int columnIndex = 0;
        QuerySection qs = vrqObject.getQuerySection();
        Iterator itQs = qs.iterator();
        while (itQs.hasNext()) {
            QuerySubSection qss = (QuerySubSection) itQs.next();
            int conditionIndex = 0;
            Iterator itQss = qss.iterator();
            while (itQss.hasNext()) {
                QueryCondition qc = (QueryCondition) itQss.next();
                QueryVariable variables[] = getQueryVariables(columnIndex,
                        conditionIndex, qc.getCondition());
                for (int i = 0; i < variables.length; i++) {
                    ret.add(variables[i]);
                }
                conditionIndex++;
            }
            columnIndex++;
        }
        return ret;
    }

    private static QueryVariable[] getQueryVariables(int columnIndex,
            int conditionIndex, String condition) {

        if (condition == null || condition.length() == 0) {
            return new QueryVariable[0];
        }

        String remain = condition;
        int index = 0;
        ArrayList al = new ArrayList();
        while (remain.length() > 0) {
            // Each pass takes the first '[' and the first ']' of the remaining text. Parsing stops
            // for good when either is missing or a ']' comes first, so "a]b[N|x]" yields nothing.
            int posLBracket = remain.indexOf(LEFT_BRACKET);
            int posRBracket = remain.indexOf(RIGHT_BRACKET);
            if ((posLBracket < 0) || (posRBracket < 0)
                    || (posLBracket > posRBracket)) {
                break;
            }

            String target = remain.substring(posLBracket + 1, posRBracket);
            remain = remain.substring(posRBracket + 1);

            String type = "";
            String prompt = "";
            String defValue = "";

            int posType = target.indexOf("|");
            // The type must be non-empty, so "[|x]" and "[x]" are skipped without consuming a
            // variable index.
            if (posType < 1) {
                // skip bad format
                continue;
            }

            type = target.substring(0, posType);
            // "[N|Min|10]" gives type N, prompt Min and default 10. Without a second bar, "[D|
            // Start ]" gives prompt "Start" and an empty default. Type and prompt are trimmed, but
            // the default keeps its spaces.
            int posPrompt = target.indexOf("|", posType + 1);
            if (posPrompt > posType) {
                prompt = target.substring(posType + 1, posPrompt);
            } else { // default is none
                prompt = target.substring(posType + 1);
            }

            defValue = "";
            if (posPrompt >= 0) {
                defValue = target.substring(posPrompt + 1);
            }

            QueryVariable qv = new QueryVariable();

            qv.setColumnIndex(columnIndex);
            qv.setConditionIndex(conditionIndex);
            qv.setIndex(index);
            qv.setType(type.trim());
            qv.setPrompt(prompt.trim());
            qv.setDefaultValue(defValue);

            al.add(qv);

            index++;
        }

        QueryVariable variables[] = new QueryVariable[al.size()];
        int i = 0;
        Iterator it = al.iterator();
        while (it.hasNext()) {
            QueryVariable qv = (QueryVariable) it.next();
            variables[i++] = qv;
        }
        return variables;
    }

    /**
     * QueryVariableSetを元にVrqObject内のQuerySectionを更新する
     */
    public static void updateQueryVariables(VrqObject vrqObject,
            QueryVariableSet variables)
            throws QueryVariableMissingValueException {

        if (vrqObject == null || variables == null) {
            return;
        }

        // The exception is built from the set first and thrown only when its message is non-empty.
        // In that case no condition has been changed yet.
        QueryVariableMissingValueException qvmve = new QueryVariableMissingValueException(
                variables);
        if (qvmve.getMessage().length() > 0) {
            throw qvmve;
        }

        QuerySection qs = vrqObject.getQuerySection();
        // setVariable only looks at the first bracket left in a condition. Variables of one
        // condition are therefore substituted left to right only if the set yields them in parse
        // order; a variable that does not match that bracket leaves the condition unchanged.
        Iterator it = variables.iterator();
        while (it.hasNext()) {
            QueryVariable qv = (QueryVariable) it.next();
            int columnIndex = qv.getColumnIndex();
            int conditionIndex = qv.getConditionIndex();

            QuerySubSection qss = qs.get(columnIndex);
            if (qss == null) {
                continue;
            }
            String cond = qss.getCondition(conditionIndex);
            String newCond = setVariable(cond, qv);
            qss.setCondition(conditionIndex, newCond);
        }
    }

    private static String setVariable(final String condition,
            QueryVariable variable) {

        if (condition == null || condition.length() == 0) {
            return condition;
        }

        int leftBracket = condition.indexOf(LEFT_BRACKET);
        int rightBracket = condition.indexOf(RIGHT_BRACKET);
        if (leftBracket < 0) {
            return condition;
        }
        if (rightBracket < 0) {
            return condition;
        }
        if (leftBracket > rightBracket) {
            return condition;
        }

        int index = 0;
        String var = condition.substring(leftBracket + 1, rightBracket);

        // With the bars returned as tokens, each bar advances the field number. An empty field
        // produces no token, so it is never compared.
        StringTokenizer st = new StringTokenizer(var, "|", true);

        while (st.hasMoreTokens()) {
            String token = st.nextToken();

            if (token.equals("|")) {
                index++;
                continue;
            }

            if (index == 0) {
                // The type and prompt were stored trimmed, so they are compared trimmed.
                String type = variable.getType();
                // Field 0 matches the variable's type ignoring case; a numeric variable also
                // accepts a field that parses as a double.
                if (type.equalsIgnoreCase(token.trim())) {
                    continue;
                }
                if (type.equals(QueryVariable.TYPE_NUMERIC)) {
                    try {
                        Double.parseDouble(token);
                        continue;
                    } catch (NumberFormatException nfe) {
                        return condition;
                    }
                }
                return condition;
            }
            if (index == 1) {
                String prompt = variable.getPrompt();
                if (prompt.equals(token.trim())) {
                    continue;
                }
                return condition;
            }
            if (index == 2) {
                String defVal = variable.getDefaultValue();
                // The default is compared untrimmed, the same way getQueryVariables stored it. Any
                // fourth field ends the checks.
                if (defVal.equals(token)) {
                    continue;
                }
                return condition;
            } else {
                break;
            }
        }

        StringBuffer sb = new StringBuffer();
        // The whole bracket, delimiters included, is replaced by the value: "a = [N|Min|10] and b"
        // with value 5 becomes "a = 5 and b".
        sb.append(condition.substring(0, leftBracket));
        sb.append(variable.getValue());
        sb.append(condition.substring(rightBracket + 1));

        return sb.toString();
    }

    public static void updateResultSection(VrqObject vrqObject,
            final String userName, final String passwd, ClassLoader classLoader)
            throws VrqObjectException, SQLException {
        if (vrqObject == null) {
            return;
        }

        // Placeholders are substituted into a clone, so the caller's conditions stay as they are;
        // only the result section of the original object is rebuilt. If cloning fails, the method
        // returns with nothing changed.
        VrqObject copy = null;
        try {
            copy = (VrqObject) vrqObject.clone();
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        QueryVariableSet vars = getQueryVariableSet(copy);
        try {
            // If the value is blank, dummy value is set
            Iterator it = vars.iterator();
            while (it.hasNext()) {
                QueryVariable qv = (QueryVariable) it.next();
                // A date variable without a value gets 1900-01-01; a numeric one gets 0.
                if (qv.isFilled()) {
                    continue;
                }
                String type = qv.getType();
                if (type.equals(QueryVariable.TYPE_DATE)) {
                    qv.setValue(TYPE_D_VALUE);
                    continue;
                }
                if (type.equals(QueryVariable.TYPE_TIME)) {
                    qv.setValue(TYPE_T_VALUE);
                    continue;
                }
                if (type.equals(QueryVariable.TYPE_DATETIME)) {
                    qv.setValue(TYPE_S_VALUE);
                    continue;
                }
                qv.setValue(TYPE_ELSE_VALUE);
            }

            updateQueryVariables(copy, vars);
        } catch (QueryVariableFormatException qvfe) {
            qvfe.printStackTrace();
            throw new VrqObjectException("Invalid Query Variable Format.");
        } catch (QueryVariableMissingValueException qvmve) {
            qvmve.printStackTrace();
            throw new VrqObjectException("Value is not set in Query Variable.");
        }

        DispCommandConverter dispCmds = config.getDispCommandConverter();
        String printFieldNames[] = null;
        QuerySection qs = copy.getQuerySection();
        // In pivot mode there is a single name: the print value of the last row-label subsection,
        // which may stay null. Otherwise the print values of the shown subsections are collected
        // in order and later matched to result columns by position.
        boolean pivot = usePivot(qs);
        if (pivot) {
            printFieldNames = new String[1];
            Iterator it = qs.iterator();
            while (it.hasNext()) {
                QuerySubSection qss = (QuerySubSection) it.next();
                String disp = qss.getDisp();
                if (dispCmds.matchRowLabelCommand(disp)) {
                    printFieldNames[0] = qss.getPrint();
                }
            }
        } else {
            Iterator it = qs.iterator();
            Vector v = new Vector();
            while (it.hasNext()) {
                QuerySubSection qss = (QuerySubSection) it.next();
                String disp = qss.getDisp();
                if (dispCmds.matchShowCommand(disp)) {
                    v.add(qss.getPrint());
                }
            }
            printFieldNames = new String[v.size()];
            for (int i = 0; i < printFieldNames.length; i++) {
                printFieldNames[i] = (String) v.get(i);
            }
        }

        SqlDriver sqlDriver = null;

        // A null loader selects the factory that takes no class loader.
        if (classLoader != null) {
            sqlDriver = SqlDriverUtilities.createSqlDriver(copy, userName,
                    passwd, classLoader);
        } else {
            sqlDriver = SqlDriverUtilities.createSqlDriver(copy, userName,
                    passwd);
        }

        String sql = null;

        try {
            sql = sqlDriver.getSqlString();

            Connection conn = sqlDriver.getConnection();

            Statement st = conn.createStatement();
            ResultSet rs = st.executeQuery(sql);

            ResultSetMetaData rsMeta = rs.getMetaData();
            int colCount = rsMeta.getColumnCount();

            ResultSection resSect = vrqObject.getResultSection();
            // One ResultSubSection is added per result column, using 1-based JDBC column indexes.
            resSect.clear();

            for (int i = 0; i < colCount; i++) {

                // Print Name
                String name = rsMeta.getColumnName(i + 1);
                // Only the first column can be renamed in pivot mode, and only to a non-empty
                // name. In the other mode, columns beyond the collected names keep their JDBC
                // names.
                if (pivot && i == 0) { // for only Pivot mode
                    if (printFieldNames.length == 1
                            && printFieldNames[0] != null
                            && printFieldNames[0].length() > 0) {
                        name = printFieldNames[0];
                    }
                } else {
                    if (printFieldNames != null && i < printFieldNames.length) {
                        name = printFieldNames[i];
                    }
                }

                // Data Type
                int type = rsMeta.getColumnType(i + 1);

                // Length
                int size = rsMeta.getColumnDisplaySize(i + 1);

                ResultSubSection rss = new ResultSubSection();
                rss.setName(name);
                rss.setType(type);
                rss.setLength(size);

                resSect.add(rss);
            }

            rs.close();
            st.close();

            sqlDriver.close();

            if (conn != null && !conn.isClosed()) {
                conn.close();
            }

        } catch (SQLException se) {
            // SQLExceptions pass through unchanged, while any other Throwable, Errors included, is
            // wrapped in a VrqObjectException.
            throw se;
        } catch (Throwable t) {
            throw new VrqObjectException("Result Section update failure.", t);
        } finally {
            // Closing the driver's own connection also releases its statement and result set.
            sqlDriver.close();
        }
    }

    private static boolean usePivot(QuerySection qs) {
        // True as soon as any subsection's display command is a column-label, row-label or value
        // command; an empty query section gives false.
        boolean ret = false;
        DispCommandConverter dispConv = config.getDispCommandConverter();

        Iterator it = qs.iterator();
        while (it.hasNext()) {
            QuerySubSection qss = (QuerySubSection) it.next();
            String strDisp = qss.getDisp();
            if (dispConv.matchColLabelCommand(strDisp)
                    || dispConv.matchRowLabelCommand(strDisp)
                    || dispConv.matchValueCommand(strDisp)) {
                ret = true;
                break;
            }
        }
        return ret;
    }
}
