/*
 * Runs VrqConnect end to end in a child JVM that uses this test's class path, feeding answers to
 * its console prompts and checking the exit code, stdout, stderr and any files it writes. The run
 * helper starts the process and drains stdout and stderr on two threads into StringBuffers. It
 * writes each answer only after prompts has counted one more prompt in the output captured so far.
 * Tests cover usage and version text, typed and default answers, SQL and CSV output files, verbose
 * logging, credentials, argument errors and a version 6.0 file reached by ODBC.
 */
package jp.co.cybelio.vrq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.cybelio.vrq.util.SqlWordWrap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * VrqConnect as its users run it: a child java process on the example, answering each prompt
 * once it appears.
 */
public class VrqConnectTest {

    /**
     * Resolved against the working directory; its query asks one prompt whose default is 2.
     */
    static final String EXAMPLE = "examples/sales.vrq";

    /**
     * %s stands for the minimum quantity answered at the prompt, so the answer 3 gives (DB2."QTY"
     * >= 3).
     */
    static final String SQL = "SELECT DB1.\"NAME\", DB2.\"PRODUCT\", DB2.\"QTY\""
            + " FROM CUSTOMER DB1, ORDERS DB2 WHERE (DB1.\"ID\" = DB2.\"CUSTOMER_ID\")"
            + " AND (DB2.\"QTY\" >= %s) ORDER BY DB1.\"NAME\"";

    /**
     * Rows the example returns with the default minimum of 2, joined with \n line ends.
     */
    static final String ROWS = "Alice,Apple,3\nBob,Plum,5\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static class Result {
        int exit;
        String out;
        String err;
    }

    /** Runs VrqConnect; each answer is typed once one more prompt has appeared. */
    static Result run(String[] jvm, String[] args, String... answers) throws Exception {
        // The command is the current JVM's java binary, then the extra JVM options, this test's
        // class path, the VrqConnect main class and the program arguments.
        List<String> cmd = new ArrayList<>();
        cmd.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        cmd.addAll(Arrays.asList(jvm));
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(VrqConnect.class.getName());
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).start();
        // StringBuffer, because the drain threads append while this thread polls toString.
        StringBuffer out = new StringBuffer();
        Thread outReader = drain(new InputStreamReader(p.getInputStream()), out);
        StringBuffer err = new StringBuffer();
        Thread errReader = drain(new InputStreamReader(p.getErrorStream()), err);
        // Closing the writer at the end of this block ends the child's input, so a run with no
        // answers meets EOF at its first read.
        try (Writer in = new OutputStreamWriter(p.getOutputStream())) {
            for (int i = 0; i < answers.length; i++) {
                // Each answer waits up to 30 seconds for its prompt. The wait also stops when the
                // child exits, and the answer is written even after a timeout.
                long end = System.currentTimeMillis() + 30000;
                // prompts <= i means prompt i+1 has not shown yet: answer 0 waits for one prompt,
                // answer 1 for two.
                while (prompts(out.toString()) <= i && p.isAlive()
                        && System.currentTimeMillis() < end) {
                    Thread.sleep(20);
                }
                // An answer holding \n, such as "Plum\n4", sends several lines after a single
                // prompt.
                in.write(answers[i] + "\n");
                in.flush();
            }
        } catch (java.io.IOException closedByExit) {
        }
        assertTrue("VrqConnect did not end", p.waitFor(60, TimeUnit.SECONDS));
        // Joining after the exit makes sure all output up to EOF is in the buffers.
        outReader.join();
        errReader.join();
        Result r = new Result();
        r.exit = p.exitValue();
        // Only stdout is normalised; tests that compare stderr exactly strip System.lineSeparator
        // themselves.
        r.out = out.toString().replace("\r\n", "\n");
        r.err = err.toString();
        return r;
    }

    /**
     * No JVM options and no answers, so standard input closes at once.
     */
    static Result run(String... args) throws Exception {
        return run(new String[0], args);
    }

    static int prompts(String out) {
        // Counts each ") " or "]" that is followed by ": ". For "Minimum quantity (N)  default[2]:
        // " the count is 1, because "(N) " is followed by a space and not a colon. The -1 limit
        // keeps the trailing empty piece, so a prompt at the very end still counts.
        return out.split("(\\) |\\]): ", -1).length - 1;
    }

    static Thread drain(Reader r, StringBuffer sb) {
        Thread t = new Thread(() -> {
            try {
                // Reading one character at a time puts a prompt with no line end into the buffer
                // as soon as it arrives. The loop ends at EOF.
                for (int c; (c = r.read()) >= 0;) {
                    sb.append((char) c);
                }
            } catch (java.io.IOException e) {
            }
        });
        t.start();
        return t;
    }

    @Test
    public void helpWithSwitchOrWithoutVrqFile() throws Exception {
        // Both -h and an empty argument list must exit with 0 and list every switch and VRQ_FILE.
        for (String[] args : new String[][] { { "-h" }, {} }) {
            Result r = run(args);
            assertEquals(0, r.exit);
            assertTrue(r.out, r.out.contains("Usage: VrqConnect"));
            for (String sw : new String[] { "-u", "-user", "-p", "-passwd", "-sql", "-csv",
                    "-verbose", "-v", "-version", "-h", "-help", "VRQ_FILE" }) {
                assertTrue(sw, r.out.contains(sw));
            }
        }
    }

    @Test
    public void version() throws Exception {
        Result r = run("-version", EXAMPLE);
        assertEquals(0, r.exit);
        // matches spans all of stdout: one version line, a blank line, and no prompt even though a
        // VRQ file is given.
        assertTrue(r.out, r.out.matches("VrqConnect version \\d+\\.\\d+\\.\\d+ build \\d+\\n\\n"));
    }

    @Test
    public void printsSqlWithTypedAnswerOrDefault() throws Exception {
        // The first run answers 3; the second sends an empty line and gets the default 2.
        Result r = run(new String[0], new String[] { EXAMPLE }, "3");
        assertEquals(r.err, 0, r.exit);
        assertTrue(r.out, r.out.startsWith("Minimum quantity (N)  default[2]: "));
        assertTrue(r.out, r.out.endsWith(String.format(SQL, "3") + "\n"));

        r = run(new String[0], new String[] { EXAMPLE }, "");
        assertEquals(r.err, 0, r.exit);
        assertTrue(r.out, r.out.endsWith(String.format(SQL, "2") + "\n"));
    }

    @Test
    public void answersPipedTogetherReachEachPrompt() throws Exception {
        File vrq = tmp.newFile("two.vrq");
        // CONDITION1 after PRINT=Product gives the product column a prompt of its own, which comes
        // before the quantity prompt.
        Files.writeString(vrq.toPath(), Files.readString(Paths.get(EXAMPLE))
                .replace("PRINT=Product\n", "PRINT=Product\nCONDITION1=\"[X|Product]\"\n"));
        // Both lines go out after the first prompt. Plum answers the product prompt and 4 the
        // quantity prompt, which adds (DB2."PRODUCT" = 'Plum') ahead of the quantity test.
        Result r = run(new String[0], new String[] { vrq.getPath() }, "Plum\n4");
        assertEquals(r.err, 0, r.exit);
        assertTrue(r.out, r.out.endsWith(String.format(SQL, "4")
                .replace(" AND (DB2", " AND (DB2.\"PRODUCT\" = 'Plum') AND (DB2") + "\n"));
    }

    @Test
    public void asksAgainForANumberThatIsNot() throws Exception {
        // "many" is rejected and the prompt repeats, so 4 is written only after the second prompt
        // appears.
        Result r = run(new String[0], new String[] { EXAMPLE }, "many", "4");
        assertEquals(r.err, 0, r.exit);
        assertTrue(r.out, r.out.contains("Invalid Numeric Format [many]\n"));
        assertEquals(2, prompts(r.out));
        assertTrue(r.out, r.out.endsWith(String.format(SQL, "4") + "\n"));
    }

    @Test
    public void sqlFileIsWordWrapped() throws Exception {
        File sql = tmp.newFile("query.sql");
        // -sql writes the SQL to the file, while stdout still ends with the one-line form.
        Result r = run(new String[0], new String[] { "-sql", sql.getPath(), EXAMPLE }, "");
        assertEquals(r.err, 0, r.exit);
        assertTrue(r.out, r.out.endsWith(String.format(SQL, "2") + "\n"));
        String nl = System.lineSeparator();
        // Each clause keyword stands on its own line and each item is indented four spaces, with
        // AND kept at the start of its line. Every line, the last included, ends with the platform
        // separator.
        assertEquals(String.join(nl, "SELECT", "    DB1.\"NAME\",", "    DB2.\"PRODUCT\",",
                "    DB2.\"QTY\"", "FROM", "    CUSTOMER DB1,", "    ORDERS DB2", "WHERE",
                "    (DB1.\"ID\" = DB2.\"CUSTOMER_ID\")", "    AND (DB2.\"QTY\" >= 2)",
                "ORDER BY", "    DB1.\"NAME\"") + nl,
                Files.readString(sql.toPath()));
    }

    @Test
    public void wordWrapEndsWithAClauseKeyword() {
        // A keyword at the end still gets its line break, and a trailing space leaves no empty
        // indented line.
        assertEquals("SELECT DISTINCT\n", SqlWordWrap.wordwrap("SELECT DISTINCT "));
        assertEquals("SELECT\n    A\nFROM\n    T\nORDER BY\n", SqlWordWrap.wordwrap("SELECT A FROM T ORDER BY"));
    }

    @Test
    public void csvFileGetsTheRows() throws Exception {
        // The file is not created beforehand, so -csv must create it.
        File csv = new File(tmp.getRoot(), "rows.csv");
        Result r = run(new String[0], new String[] { "-csv", csv.getPath(), EXAMPLE }, "");
        assertEquals(r.err, 0, r.exit);
        assertFalse(r.out, r.out.contains("SELECT"));
        assertFalse(r.out, r.out.contains("Alice"));
        assertEquals(ROWS, Files.readString(csv.toPath()).replace(System.lineSeparator(), "\n"));
    }

    @Test
    public void dashPrintsTheRowsOnly() throws Exception {
        Result r = run(new String[0], new String[] { "-", EXAMPLE }, "");
        assertEquals(r.err, 0, r.exit);
        // With - the whole stdout is the prompt followed directly by the rows, with no SQL.
        assertEquals("Minimum quantity (N)  default[2]: " + ROWS, r.out);
    }

    @Test
    public void verboseLogsTheJdbcDetailsWithThePasswordMasked() throws Exception {
        Result r = run(new String[0],
                new String[] { "-verbose", "-u", "sa", "-p", "secret", "-", EXAMPLE }, "");
        assertEquals(r.err, 0, r.exit);
        assertTrue(r.err, r.err.contains("jdbc connect url   : jdbc:h2:mem:sales;"));
        assertTrue(r.err, r.err.contains("jdbc driver  class : org.h2.Driver"));
        assertTrue(r.err, r.err.contains("password=****"));
        assertTrue(r.err, r.err.contains("user=sa"));
        // The password may appear only as ****.
        assertFalse(r.err, r.err.contains("secret"));
        assertTrue(r.err, r.err.contains("execute sql string : " + String.format(SQL, "2")));
    }

    /** A copy of the example whose database needs the user SCOTT with the password tiger. */
    private String guardedExample() throws Exception {
        // The first connection creates this file database with SCOTT and tiger and loads
        // examples/sales.sql into it.
        String url = "jdbc:h2:" + new File(tmp.getRoot(), "guarded").getAbsolutePath();
        try (Connection c = DriverManager.getConnection(url, "SCOTT", "tiger")) {
            c.createStatement().execute("RUNSCRIPT FROM 'examples/sales.sql'");
        }
        File vrq = tmp.newFile("guarded.vrq");
        String text = Files.readString(Paths.get(EXAMPLE))
                .replaceAll("DATABASEURL=.*", "DATABASEURL=" + url.replace("\\", "\\\\"));
        Files.writeString(vrq.toPath(), text);
        return vrq.getPath();
    }

    @Test
    public void userAndPasswordReachTheDatabase() throws Exception {
        String vrq = guardedExample();
        Result r = run(new String[0], new String[] { "-u", "SCOTT", "-p", "tiger", "-", vrq }, "");
        assertEquals(r.err, 0, r.exit);
        assertTrue(r.out, r.out.endsWith(ROWS));

        // The long forms with a wrong password give a non-zero exit, the database's error on
        // stderr, and no rows.
        r = run(new String[0], new String[] { "-user", "SCOTT", "-passwd", "lion", "-", vrq }, "");
        assertNotEquals(0, r.exit);
        assertTrue(r.err, r.err.contains("Wrong user name or password"));
        assertFalse(r.out, r.out.contains("Alice"));
    }

    @Test
    public void argumentErrors() throws Exception {
        Result r = run("missing.vrq");
        assertNotEquals(0, r.exit);
        // For a missing file, stderr is exactly the name, then the message indented two spaces.
        assertEquals("missing.vrq\n  The VRQ file does not exist.\n",
                r.err.replace(System.lineSeparator(), "\n"));

        r = run("-csv");
        assertNotEquals(0, r.exit);
        assertTrue(r.err, r.err.contains("No file name follows -csv."));

        // -u directly followed by another switch counts as no user name.
        r = run("-u", "-p", "x", EXAMPLE);
        assertNotEquals(0, r.exit);
        assertTrue(r.err, r.err.contains("No user name follows -u"));
    }

    /** The example as a file of version 6.0, written in MS932, that reaches its database by ODBC. */
    private File oldExample(String database) throws Exception {
        // The example becomes a version 6.0 file. The ENCODING, JDBC, CLASSNAME, DATABASEURL,
        // FORMAT and RTMODE lines are removed, the given entries replace the empty CONNECT, and
        // old keywords replace ASC and SELECT.
        String text = Files.readString(Paths.get(EXAMPLE))
                .replace("VERSION=7.0", "VERSION=6.0")
                .replace("ENCODING=UTF-8\n", "")
                .replaceAll("(JDBC|CLASSNAME|DATABASEURL|FORMAT|RTMODE)=.*\n", "")
                .replace("CONNECT=\"\"", database)
                .replace("SORT=ASC", "SORT=昇順")
                .replace("DISP=SELECT", "DISP=表示");
        File vrq = tmp.newFile("old.vrq");
        Files.writeString(vrq.toPath(), text, Charset.forName("MS932"));
        return vrq;
    }

    @Test
    public void oldOdbcFileRunsThroughTheBridge() throws Exception {
        File vrq = oldExample("KIND=ODBC\nCONNECT=\"DSN=sales;UID=sa\"");
        // -Dsales sets a property in the child JVM, named after the DSN, that holds an H2 URL
        // loading examples/sales.sql on connect. The rows on stdout show the ODBC connect string
        // reached that database.
        Result r = run(new String[] { "-Dsales=jdbc:h2:mem:sales;INIT=RUNSCRIPT FROM 'examples/sales.sql'" },
                new String[] { "-", vrq.getPath() }, "");
        assertEquals(r.err, 0, r.exit);
        assertTrue(r.out, r.out.endsWith(ROWS));
    }

    @Test
    public void vrqFileThatCannotLoad() throws Exception {
        File vrq = oldExample("KIND=DB2\nCONNECT=\"\"");
        Result r = run(vrq.getPath());
        assertNotEquals(0, r.exit);
        // A KIND with no upgrade path leaves exactly this one message on stderr.
        assertEquals("The VRQ file could not be loaded.", r.err.trim());
    }
}
