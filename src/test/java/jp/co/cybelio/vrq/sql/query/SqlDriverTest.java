/*
 * Runs SqlDriver end to end against an in-memory H2 database that createDatabase fills once from
 * examples/sales.sql. That setup also adds a SHIPPED column, a customer with no orders and a
 * one-row ORDERS_OLD copy. Most tests write the VRQ text to a temporary file and open it in
 * MODE_FILE. They then change the query with condition and one of the SqlGenerator modes, compare
 * getSqlString with the expected SQL pieces, and run it through rows. Other tests pass SQL
 * directly in MODE_STRING, using a connection string, a supplied Connection or a JNDI alias.
 */
package jp.co.cybelio.vrq.sql.query;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import jp.co.cybelio.vrq.io.VrqIniFileReader;
import jp.co.cybelio.vrq.om.VrqObject;
import jp.co.cybelio.vrq.sql.util.FileProperties;
import jp.co.cybelio.vrq.util.DBAccessUtilities;
import jp.co.cybelio.vrq.util.SqlDriverUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** SqlDriver on VRQ files, SQL strings and connections, with its drivers. */
public class SqlDriverTest {

    /**
     * A named in-memory database, so every connection to this URL in the same JVM sees the same
     * tables.
     */
    static final String URL = "jdbc:h2:mem:drv";

    /**
     * Two tables joined on DB1.ID = DB2.CUSTOMER_ID, and three result columns. COL1 sorts
     * ascending, COL2 holds a text variable X named Product, and COL3 holds a numeric variable 9
     * named Minimum. The trailing empty string ends the text with a newline, so the CONDITION1
     * pattern in outerJoinFormats also removes the last line.
     */
    static final String VRQ = String.join("\n",
            "[APPLICATION]", "NAME=Query designer", "VERSION=7.0",
            "[FILEOPTION]", "REPORTFILE=orders.frm", "SORT=0",
            "[DATABASE]", "JDBC=H2", "CLASSNAME=org.h2.Driver", "DATABASEURL=" + URL, "FORMAT=1",
            "TABLE_COUNT=2", "DB1=CUSTOMER", "DB2=ORDERS",
            "[DB1]", "COUNT=2", "F1=ID", "F2=NAME",
            "[DB2]", "COUNT=5", "F1=ID", "F2=CUSTOMER_ID", "F3=PRODUCT", "F4=QTY", "F5=SHIPPED",
            "[JOIN]", "COUNT=1",
            "[JOIN1]", "LEFT=DB1.ID", "RIGHT=DB2.CUSTOMER_ID", "KIND=INNER",
            "[QUERY]", "COUNT=3",
            "[COL1]", "FIELD=DB1.NAME", "PRINT=Customer", "DISP=SELECT", "SORT=ASC", "ORDER=1",
            "[COL2]", "FIELD=DB2.PRODUCT", "PRINT=Product", "DISP=SELECT", "CONDITION1=[X|Product]",
            "[COL3]", "FIELD=DB2.QTY", "PRINT=Quantity", "DISP=SELECT", "CONDITION1=>= [9|Minimum]",
            "");

    /**
     * Pieces of the SQL generated from VRQ, which each test concatenates with the clauses its case
     * adds; field names come out quoted, while table names and aliases do not.
     */
    static final String SELECT = "SELECT DB1.\"NAME\", DB2.\"PRODUCT\", DB2.\"QTY\"";

    static final String FROM = " FROM CUSTOMER DB1, ORDERS DB2";

    static final String JOINED = " WHERE (DB1.\"ID\" = DB2.\"CUSTOMER_ID\")";

    static final String ORDER = " ORDER BY DB1.\"NAME\"";

    /**
     * Handed to every SqlDriver; bytePerCharDriverKeepsNonAsciiText also reads Current.Encoding
     * from them.
     */
    static final FileProperties PROPS = SqlDriverUtilities.getDefaultFileProperties();

    /** Keeps the in-memory database of these tests alive. */
    static Connection db;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void createDatabase() throws Exception {
        db = DriverManager.getConnection(URL, "", "");
        Statement st = db.createStatement();
        // The script path is relative, so it resolves against the working directory and the tests
        // must run from the project root.
        st.execute("RUNSCRIPT FROM 'examples/sales.sql'");
        st.execute("ALTER TABLE ORDERS ADD SHIPPED DATE");
        // One order gets a later SHIPPED value than the rest, so date conditions can tell it
        // apart.
        st.execute("UPDATE ORDERS SET SHIPPED = CASE ID WHEN 3 THEN DATE '2024-02-10' ELSE DATE '2024-01-10' END");
        // A customer without orders, who shows up only through the outer join in outerJoinFormats
        // or in plain selects of CUSTOMER.
        st.execute("INSERT INTO CUSTOMER VALUES (3, 'Carol', 'Nara')");
        // One-row copy of ORDERS, swapped in by name in tableNameAndSortOrder.
        st.execute("CREATE TABLE ORDERS_OLD AS SELECT * FROM ORDERS WHERE ID = 2");
    }

    @AfterClass
    public static void dropDatabase() throws Exception {
        db.close();
    }

    private String file(String text) throws Exception {
        File f = tmp.newFile();
        Files.writeString(f.toPath(), text);
        return f.getPath();
    }

    private SqlDriver onFile(String connStr, String text) throws Throwable {
        // The connection string passes through unchanged; tests give it empty or as a $FORMAT
        // override, and the database comes from the file's DATABASE section.
        return new SqlDriver(null, PROPS, connStr, file(text), SqlDriver.MODE_FILE);
    }

    /**
     * Executes the current SQL and joins each row's values with commas, so a column that comes
     * back empty leaves adjacent commas, as the outer-join row without an order does.
     */
    private static List<String> rows(SqlDriver d) throws Exception {
        List<String> rows = new ArrayList<>();
        d.execute();
        while (d.fetch()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < d.getColumnCount(); i++) {
                sb.append(i > 0 ? "," : "").append(d.getColumnData(i));
            }
            rows.add(sb.toString());
        }
        return rows;
    }

    /**
     * Lets assertFails take lambdas and method references that throw checked exceptions.
     */
    interface Step {
        void run() throws Exception;
    }

    /**
     * Passes only if the step throws an Exception whose message matches exactly; if the step
     * returns, fail throws an AssertionError, which is not an Exception and so escapes the catch.
     */
    private static void assertFails(String message, Step step) {
        try {
            step.run();
            fail(message);
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void sqlDriverForAVrqObjectWithUserAndPassword() throws Exception {
        // A second database that needs a user and password, so the test shows that createSqlDriver
        // passes the credentials through.
        try (Connection guarded = DriverManager.getConnection("jdbc:h2:mem:guarded", "SCOTT", "tiger")) {
            guarded.createStatement().execute("RUNSCRIPT FROM 'examples/sales.sql'");
            VrqObject vo = new VrqIniFileReader().load(new File("examples/sales.vrq"));
            vo.getDatabaseSection().setDatabaseUrl("jdbc:h2:mem:guarded");
            // The variables found in the conditions are written back into the condition text
            // before the driver is built, so the SQL below carries QTY >= 2 rather than a
            // variable.
            DBAccessUtilities.updateQueryVariables(vo, DBAccessUtilities.getQueryVariableSet(vo));

            SqlDriver d = SqlDriverUtilities.createSqlDriver(vo, "SCOTT", "tiger");
            assertEquals(SELECT + FROM + JOINED + " AND (DB2.\"QTY\" >= 2)" + ORDER, d.getSqlString());
            assertEquals(List.of("Alice,Apple,3", "Bob,Plum,5"), rows(d));
            d.close();
        }
    }

    @Test
    public void variablesOfEachType() throws Throwable {
        SqlDriver d = onFile("", VRQ);
        assertEquals("orders.frm", d.getFormName());
        assertEquals(4, d.getFormMode());

        // A value is set with [type|prompt]=value; the X text value is quoted into the bare
        // [X|Product] condition as = 'Apple', and the 9 value is inserted as a number.
        d.condition("[X|Product]='Apple'", SqlGenerator.SET_VARIABLE);
        d.condition("[9|Minimum]=2", SqlGenerator.SET_VARIABLE);
        assertEquals(SELECT + FROM + JOINED + " AND (DB2.\"PRODUCT\" = 'Apple')"
                + " AND (DB2.\"QTY\" >= 2)" + ORDER, d.getSqlString());
        assertEquals(List.of("Alice,Apple,3"), rows(d));

        // Adds variables of types D, S and %. As the assertion below shows, D values become {d
        // ...} escapes and S values become {ts ...}, while % text is inserted as written.
        d.condition("DB2.SHIPPED >= [D|Since] AND DB2.SHIPPED < [S|Before] AND [%|Extra]",
                SqlGenerator.AND_CONDITION);
        d.condition("[D|Since]=#2024/01/10#", SqlGenerator.SET_VARIABLE);
        d.condition("[S|Before]=2024/01/11 08:30:00", SqlGenerator.SET_VARIABLE);
        d.condition("[%|Extra]=DB1.ID <> 2", SqlGenerator.SET_VARIABLE);
        assertTrue(d.getSqlString(), d.getSqlString().endsWith(" AND (DB2.\"SHIPPED\" >= {d '2024-01-10'}"
                + " AND DB2.\"SHIPPED\" < {ts '2024-01-11 08:30:00'} AND DB1.\"ID\" <> 2)" + ORDER));
        assertEquals(List.of("Alice,Apple,3"), rows(d));

        d.condition("[T|At] IS NOT NULL", SqlGenerator.AND_CONDITION);
        // A one-digit hour is padded to two digits in the {t ...} escape.
        d.condition("[T|At]=9:05:00", SqlGenerator.SET_VARIABLE);
        assertTrue(d.getSqlString(), d.getSqlString().contains(" AND ({t '09:05:00'} IS NOT NULL)"));

        // An empty value unsets the variable again, so generating SQL fails and names it.
        d.condition("[9|Minimum]=", SqlGenerator.SET_VARIABLE);
        assertFails("variable is not ready (9|Minimum)", d::getSqlString);
        // CLR_VARIABLE clears the values set so far, and Product is now the one reported.
        d.condition("", SqlGenerator.CLR_VARIABLE);
        assertFails("variable is not ready (X|Product)", d::getSqlString);
        // Q is not a variable type, so even setting a value for it is refused.
        assertFails("Unknown Variable Type ([Q|Odd]=1)",
                () -> d.condition("[Q|Odd]=1", SqlGenerator.SET_VARIABLE));
        d.close();
    }

    @Test
    public void runtimeConditions() throws Throwable {
        SqlDriver d = onFile("", VRQ);
        // After SET_CONDITION the WHERE holds the join and only this condition; the file's
        // variable conditions are left out, so no variable needs a value.
        d.condition("DB2.QTY < 2", SqlGenerator.SET_CONDITION);
        assertEquals(SELECT + FROM + JOINED + " AND (DB2.\"QTY\" < 2)" + ORDER, d.getSqlString());
        assertEquals(List.of("Alice,Pear,1"), rows(d));
        // OR_CONDITION appends its condition after the previous one, joined by OR.
        d.condition("DB2.QTY > 4", SqlGenerator.OR_CONDITION);
        assertEquals(SELECT + FROM + JOINED + " AND (DB2.\"QTY\" < 2) OR (DB2.\"QTY\" > 4)" + ORDER,
                d.getSqlString());

        // CLR_CONDITION drops the runtime conditions and brings back the file's own, whose
        // variables then need values.
        d.condition("", SqlGenerator.CLR_CONDITION);
        d.condition("[X|Product]=Plum", SqlGenerator.SET_VARIABLE);
        d.condition("[9|Minimum]=0", SqlGenerator.SET_VARIABLE);
        // AND_CONDITION adds to the file's conditions instead of replacing them.
        d.condition("DB1.NAME = 'Bob'", SqlGenerator.AND_CONDITION);
        assertEquals(SELECT + FROM + JOINED + " AND (DB2.\"PRODUCT\" = 'Plum')"
                + " AND (DB2.\"QTY\" >= 0) AND (DB1.\"NAME\" = 'Bob')" + ORDER, d.getSqlString());
        assertEquals(List.of("Bob,Plum,5"), rows(d));

        // A double-quoted literal is rewritten as a single-quoted one, with its apostrophe
        // doubled.
        d.condition("DB1.NAME <> \"O'Brien\"", SqlGenerator.AND_CONDITION);
        assertTrue(d.getSqlString(), d.getSqlString().endsWith(" AND (DB1.\"NAME\" <> 'O''Brien')" + ORDER));
        assertEquals(List.of("Bob,Plum,5"), rows(d));
        // A JDBC escape already present in the condition passes through unchanged.
        d.condition("DB2.SHIPPED > {d'2024-01-10'}", SqlGenerator.AND_CONDITION);
        assertTrue(d.getSqlString(), d.getSqlString().endsWith(" AND (DB2.\"SHIPPED\" > {d'2024-01-10'})" + ORDER));
        d.close();
    }

    @Test
    public void tableNameAndSortOrder() throws Throwable {
        SqlDriver d = onFile("", VRQ);
        d.condition("DB1.ID > 0", SqlGenerator.SET_CONDITION);
        String where = JOINED + " AND (DB1.\"ID\" > 0)";
        // old=new swaps a table by name, matched without regard to case, and the alias DB2 stays.
        d.condition("orders=ORDERS_OLD", SqlGenerator.SET_TABLENAME);
        assertEquals(SELECT + " FROM CUSTOMER DB1, ORDERS_OLD DB2" + where + ORDER, d.getSqlString());
        // ORDERS_OLD holds a single order, so only one row comes back.
        assertEquals(List.of("Alice,Pear,1"), rows(d));
        // A bare table name puts back the name the file gave that table.
        d.condition("ORDERS", SqlGenerator.SET_TABLENAME);
        assertEquals(SELECT + FROM + where + ORDER, d.getSqlString());
        // A table the query does not use is refused, and the whole argument appears in the
        // message.
        assertFails("Table Name Not Found (ITEMS=X)",
                () -> d.condition("ITEMS=X", SqlGenerator.SET_TABLENAME));

        // Titles are matched to PRINT values without regard to case. The ORDER BY lists columns in
        // the order of these calls and replaces customer's sort from the file; -1 and DESC both
        // give DESC, while 2 gives no direction keyword.
        d.condition("Quantity=-1", SqlGenerator.SET_ORDER);
        d.condition("Product=2", SqlGenerator.SET_ORDER);
        d.condition("customer=DESC", SqlGenerator.SET_ORDER);
        assertEquals(SELECT + FROM + where
                + " ORDER BY DB2.\"QTY\" DESC, DB2.\"PRODUCT\", DB1.\"NAME\" DESC", d.getSqlString());
        // Quantity descending decides the order first: 5, then 3, then 1.
        assertEquals(List.of("Bob,Plum,5", "Alice,Apple,3", "Alice,Pear,1"), rows(d));
        // A title alone removes that column from the sort.
        d.condition("Quantity", SqlGenerator.SET_ORDER);
        assertTrue(d.getSqlString().endsWith(" ORDER BY DB2.\"PRODUCT\", DB1.\"NAME\" DESC"));
        // An asterisk clears the whole sort, leaving no ORDER BY at all, not even the file's.
        d.condition("*", SqlGenerator.SET_ORDER);
        assertEquals(SELECT + FROM + where, d.getSqlString());
        assertFails("Result Name Not Found (Price=1)",
                () -> d.condition("Price=1", SqlGenerator.SET_ORDER));
        d.close();
    }

    @Test
    public void groupedColumnsGetHaving() throws Throwable {
        // Makes the query grouped. COL1 groups by NAME, COL2 becomes SUM of QTY titled Total with
        // > 4, and COL3 loses PRINT and DISP, so it only filters, through TOTAL=WHERE and >= 1.
        String grouped = VRQ.replace("COUNT=3\n", "COUNT=3\nGROUP=1\n")
                .replace("ORDER=1\n", "ORDER=1\nTOTAL=GROUP\n")
                .replace("PRINT=Product\nDISP=SELECT\nCONDITION1=[X|Product]",
                        "PRINT=Total\nDISP=SELECT\nTOTAL=SUM\nCONDITION1=> 4")
                .replace("PRINT=Quantity\nDISP=SELECT\nCONDITION1=>= [9|Minimum]",
                        "TOTAL=WHERE\nCONDITION1=>= 1")
                .replace("FIELD=DB2.PRODUCT", "FIELD=DB2.QTY");
        SqlDriver d = onFile("", grouped);
        // The condition on the summed column goes into HAVING, while the TOTAL=WHERE column's
        // condition goes into WHERE.
        assertEquals("SELECT DB1.\"NAME\", (SUM(DB2.\"QTY\"))" + FROM + JOINED
                + " AND (DB2.\"QTY\" >= 1) GROUP BY DB1.\"NAME\" HAVING ((SUM(DB2.\"QTY\")) > 4)"
                + ORDER, d.getSqlString());
        // Among orders with QTY at least 1, only one customer's quantities add up to more than 4.
        assertEquals(List.of("Bob,5"), rows(d));
        d.close();
    }

    @Test
    public void outerJoinFormats() throws Throwable {
        // A LEFT join with every column condition removed, so the WHERE carries only the join.
        String left = VRQ.replace("KIND=INNER", "KIND=LEFT").replaceAll("CONDITION1=.*\n", "");
        String join = "DB1.\"ID\" = DB2.\"CUSTOMER_ID\"";
        // Indexed by the format value 0 to 4: the {oj} escape, an ANSI JOIN, the (+) marker, *=
        // and =?.
        String[] expected = {
            " FROM {oj CUSTOMER DB1 LEFT OUTER JOIN ORDERS DB2 ON (" + join + ")}",
            " FROM CUSTOMER DB1 LEFT OUTER JOIN ORDERS DB2 ON (" + join + ")",
            FROM + " WHERE (" + join + " (+))",
            FROM + " WHERE (DB1.\"ID\" *= DB2.\"CUSTOMER_ID\")",
            FROM + " WHERE (DB1.\"ID\" =? DB2.\"CUSTOMER_ID\")" };
        for (int format = 0; format < expected.length; format++) {
            // The $FORMAT value in the connection string decides the join syntax in place of the
            // file's FORMAT=1.
            SqlDriver d = onFile("$FORMAT=" + format, left);
            assertEquals(SELECT + expected[format] + ORDER, d.getSqlString());
            // Only the ANSI JOIN text is executed; the outer join keeps the customer without
            // orders as a row of empty fields.
            if (format == 1) {
                assertEquals(List.of("Alice,Apple,3", "Alice,Pear,1", "Bob,Plum,5", "Carol,,"),
                        rows(d));
            }
            d.close();
        }
    }

    @Test
    public void plainSqlOnASuppliedConnectionLeftOpen() throws Throwable {
        try (Connection c = DriverManager.getConnection(URL, "", "")) {
            String sql = "SELECT NAME, CITY FROM CUSTOMER WHERE ID < 3 ORDER BY ID";
            // Given its own Connection, the driver runs the SQL string unchanged and must leave
            // that connection open after close, as checked below.
            SqlDriver d = new SqlDriver(null, PROPS, c, "", sql, SqlDriver.MODE_STRING);
            assertEquals(sql, d.getSqlString());
            d.execute();
            assertEquals(2, d.getColumnCount());
            // Column indexes start at 0, so 1 is the second selected column.
            assertEquals("CITY", d.getColumnName(1));
            assertTrue(d.fetch());
            assertEquals("Tokyo", d.getColumnData(1));
            assertTrue(d.fetch());
            assertEquals("Bob", d.getColumnData(0));
            assertFalse(d.fetch());
            d.close();
            assertFalse(c.isClosed());
        }
    }

    @Test
    public void binaryColumnsBecomeTemporaryFiles() throws Throwable {
        Statement st = db.createStatement();
        st.execute("CREATE TABLE PICS(ID INT, IMG BLOB, RAW VARBINARY(10))");
        st.execute("INSERT INTO PICS VALUES (1, X'89504E47', X'0102'), (2, X'', NULL)");
        // Driver class and URL come from the connection string, with the URL in braces. An alias
        // ending $file$ext, in either case, makes the driver write the binary value to a temporary
        // file with that extension and return the file's path.
        SqlDriver d = new SqlDriver(null, PROPS, "$CLASS=org.h2.Driver;$URL={" + URL + "}",
                "SELECT IMG AS \"IMG$file$png\", RAW AS \"RAW$FILE$bin\" FROM PICS ORDER BY ID",
                SqlDriver.MODE_STRING);
        d.execute();
        assertTrue(d.fetch());
        File png = new File(d.getColumnData(0));
        File bin = new File(d.getColumnData(1));
        try {
            assertTrue(png.getName(), png.getName().endsWith(".png"));
            // The file holds exactly the bytes of the BLOB.
            assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Files.readAllBytes(png.toPath()));
            assertTrue(bin.getName(), bin.getName().endsWith(".bin"));
            assertArrayEquals(new byte[] { 1, 2 }, Files.readAllBytes(bin.toPath()));
            assertTrue(d.fetch());
            // An empty BLOB and an SQL NULL both give an empty string rather than a path.
            assertEquals("", d.getColumnData(0));
            assertEquals("", d.getColumnData(1));
        } finally {
            png.delete();
            bin.delete();
            d.close();
        }
    }

    @Test
    public void bytePerCharDriverKeepsNonAsciiText() throws Throwable {
        Statement st = db.createStatement();
        st.execute("CREATE TABLE NOTES(TEXT VARCHAR(40))");
        // what a driver that hands each byte on as one char holds
        String stored = new String("日本語".getBytes(PROPS.getProperty("Current.Encoding")), "ISO-8859-1");
        st.execute("INSERT INTO NOTES VALUES ('" + stored + "')");
        // With $ENCODE=1 the Japanese literal in the WHERE matches the byte-per-char value stored
        // above, and the fetched text decodes back to Japanese.
        SqlDriver d = new SqlDriver(null, PROPS, "$CLASS=org.h2.Driver;$URL={" + URL + "};$ENCODE=1",
                "SELECT TEXT FROM NOTES WHERE TEXT = '日本語'", SqlDriver.MODE_STRING);
        d.execute();
        assertTrue(d.fetch());
        assertEquals("日本語", d.getColumnData(0));
        // Both executeUpdate and execute with SQL text apply the same conversion, so the new row
        // matches the stored one and the count is 2.
        d.executeUpdate("INSERT INTO NOTES VALUES ('日本語')");
        d.execute("SELECT COUNT(*) FROM NOTES WHERE TEXT = '日本語'");
        assertTrue(d.fetch());
        assertEquals("2", d.getColumnData(0));
        d.close();
    }

    @Test
    public void dataSourceLookedUpThroughJndi() throws Throwable {
        System.setProperty("jdbc/sales", URL);
        // $KIND=WAS goes through JNDI, and the alias sales is looked up as jdbc/sales, which the
        // naming context here answers from the system property set above.
        SqlDriver d = new SqlDriver(null, PROPS, "$KIND=WAS;DBALIAS=sales",
                "SELECT NAME FROM CUSTOMER ORDER BY ID", SqlDriver.MODE_STRING);
        assertEquals(List.of("Alice", "Bob", "Carol"), rows(d));
        d.close();
    }
}
