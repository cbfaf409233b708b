/*
 * Exercises the VRQ file reader and writers on whole files. FULL, written in EUC-JP, covers each
 * section the reader maps into a VrqObject. loadOld builds version 6.0 files in MS932, whose ODBC
 * and Oracle database entries the reader upgrades to JDBC settings. Saving is checked by reading
 * the written file back and comparing VrqObjects, which also tests the sections' equals. Other
 * tests check that save refuses an unjoined table without touching the existing file, and that
 * VrqIniFileWriter refreshes the result columns from the database.
 */
package jp.co.cybelio.vrq.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Types;

import jp.co.cybelio.vrq.VrqObjectConfiguration;
import jp.co.cybelio.vrq.VrqObjectException;
import jp.co.cybelio.vrq.om.DatabaseSection;
import jp.co.cybelio.vrq.om.DatabaseSubSection;
import jp.co.cybelio.vrq.om.FieldInfo;
import jp.co.cybelio.vrq.om.JoinSubSection;
import jp.co.cybelio.vrq.om.QuerySection;
import jp.co.cybelio.vrq.om.QuerySubSection;
import jp.co.cybelio.vrq.om.ResultSection;
import jp.co.cybelio.vrq.om.ResultSubSection;
import jp.co.cybelio.vrq.om.SchemaSection;
import jp.co.cybelio.vrq.om.VrqObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Reading, upgrading and saving VRQ files. */
public class VrqIniFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A version 7.0 file with every section. ENCODING=EUC-JP names the encoding it is written in,
     * and the Japanese values check that the reader decodes with it.
     */
    static final String FULL = String.join("\n",
            "[APPLICATION]", "NAME=Query designer", "VERSION=7.0", "ENCODING=EUC-JP",
            "[FILEOPTION]", "TITLE=売上", "REPORTFILE=sales.frm", "SORT=0",
            "[WINDOW]", "TOP=5", "LEFT=6", "WIDTH=700", "HEIGHT=500",
            "[SCROLLBOX]", "HEIGHT=120",
            "[SCHEMA]", "PUBLIC=1", "SYS=0",
            "[DATABASE]", "KIND=ODBC", "JDBC=H2", "LIBRARYPATH1=lib/a.jar", "LIBRARYPATH2=lib/b.jar",
            "CLASSNAME=org.h2.Driver", "DATABASEURL=jdbc:h2:mem:{0}", "PARAM1=\"db=shop\"",
            "PARAM2=\"[user]=scott\"", "FORMAT=?", "RTMODE=0", "CONNECT=\"\"", "DBQ=",
            "TABLE_COUNT=2", "DB1=CUSTOMER", "DB2=ORDERS",
            "[DB1]", "LEFT=1", "TOP=2", "WIDTH=3", "HEIGHT=4", "COUNT=2",
            "F1=ID", "F1_TYPE=4", "F1_LENGTH=10", "F2=NAME", "F2_TYPE=12", "F2_LENGTH=40",
            "[DB2]", "COUNT=1", "F1=CUSTOMER_ID", "F1_TYPE=4", "F1_LENGTH=10",
            "[JOIN]", "COUNT=1",
            "[JOIN1]", "LEFT=DB1.ID", "RIGHT=DB2.CUSTOMER_ID", "KIND=LEFT",
            "[QUERY]", "COUNT=2", "GROUP=1", "DISTINCT=ON",
            "[COL1]", "FIELD=DB1.NAME", "PRINT=顧客名", "CONDITION1=\"'A*'\"", "SORT=DESC",
            "ORDER=2", "TOTAL=GROUP", "DISP=SELECT",
            "[COL2]", "FIELD=DB1.ID", "PRINT=No", "CONDITION6=\"> 3\"", "TOTAL=COUNT", "DISP=SELECT",
            "[RESULT]", "COUNT=2",
            "[RESULT_COL1]", "NAME=顧客名", "TYPE=12", "LENGTH=40",
            "[RESULT_COL2]", "NAME=No", "TYPE=-5", "LENGTH=20", "");

    /**
     * Writes the text as bytes of the given charset, so the reader sees exactly that encoding.
     */
    private File write(String name, String text, String encoding) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), text.getBytes(Charset.forName(encoding)));
        return f;
    }

    @Test
    public void readsEverySectionInTheFilesEncoding() throws Exception {
        VrqObject vo = new VrqIniFileReader().load(write("full.vrq", FULL, "EUC-JP"));

        assertEquals("EUC-JP", vo.getApplicationSection().getEncoding());
        assertEquals("売上", vo.getFileoptionSection().getTitle());
        assertEquals(4, vo.getFileoptionSection().getMode());
        assertEquals(700, vo.getWindowSection().getWidth());
        assertEquals(5, vo.getWindowSection().getTop());
        assertEquals(120, vo.getScrollboxSection().getHeight());
        assertTrue(vo.getSchemaSection().isVisible("PUBLIC"));
        assertFalse(vo.getSchemaSection().isVisible("SYS"));

        DatabaseSection ds = vo.getDatabaseSection();
        assertArrayEquals(new String[] { "lib/a.jar", "lib/b.jar" }, ds.getLibraryPaths());
        // The {0} in DATABASEURL is filled from PARAM1 db=shop, giving jdbc:h2:mem:shop.
        assertEquals("jdbc:h2:mem:shop", ds.getUrl());
        // PARAM2 [user]=scott becomes the connection property user.
        assertEquals("scott", ds.getProperties().getProperty("user"));
        // FORMAT=? reads as -1.
        assertEquals(-1, ds.getFormat());
        assertEquals(0, ds.getRtmode());
        // Sections and fields count from 0: [DB1] is get(0) and F2 is get(1).
        DatabaseSubSection db1 = ds.get(0);
        assertEquals("CUSTOMER", db1.getName());
        assertEquals(3, db1.getWidth());
        FieldInfo name = db1.get(1);
        assertEquals("NAME", name.getName());
        // F2_TYPE=12 is the value of Types.VARCHAR.
        assertEquals(Types.VARCHAR, name.getType());
        assertEquals(40, name.getLength());
        assertEquals("CUSTOMER_ID", ds.get(1).get(0).getName());

        JoinSubSection join = vo.getJoinSection().get(0);
        assertEquals("DB2.CUSTOMER_ID", join.getRight());
        assertEquals(JoinSubSection.KIND_LEFT, join.getKind());

        QuerySection qs = vo.getQuerySection();
        assertTrue(qs.isDistinct());
        QuerySubSection col1 = qs.get(0);
        assertEquals("顧客名", col1.getPrint());
        // CONDITION1 lands at index 0 with its double quotes removed; CONDITION6 lands at index 5.
        assertEquals("'A*'", col1.getCondition(0));
        assertEquals("DESC", col1.getSort());
        assertEquals(2, col1.getOrder());
        assertEquals("COUNT", qs.get(1).getTotal());
        assertEquals("> 3", qs.get(1).getCondition(5));
        // six conditions in COL2 widen COL1 too
        assertEquals(6, col1.getConditionCount());

        ResultSection rs = vo.getResultSection();
        assertEquals(2, rs.getCount());
        assertEquals("顧客名", rs.get(0).getName());
        // TYPE=-5 is Types.BIGINT.
        assertEquals(Types.BIGINT, rs.get(1).getType());
        assertEquals(20, rs.get(1).getLength());
    }

    /** A file of version 6.0 with the given [DATABASE] entries, in MS932. */
    private VrqObject loadOld(String database) throws Exception {
        String text = String.join("\n", "[APPLICATION]", "NAME=Query designer", "VERSION=6.0",
                "[DATABASE]", database, "TABLE_COUNT=1", "DB1=CUSTOMER",
                "[DB1]", "COUNT=1", "F1=NAME", "[QUERY]", "COUNT=1", "GROUP=1",
                "[COL1]", "FIELD=DB1.NAME", "SORT=降順", "TOTAL=合計", "DISP=行見出し", "");
        // An old file has no ENCODING line, and the Japanese SORT, TOTAL and DISP values are the
        // old keywords.
        return new VrqIniFileReader().load(write("old.vrq", text, "MS932"));
    }

    @Test
    public void upgradesOdbcFiles() throws Exception {
        VrqObject vo = loadOld("KIND=ODBC\nCONNECT=\"DSN=sales;UID=scott\"\nDBQ=c:\\data\\s.mdb");
        DatabaseSection ds = vo.getDatabaseSection();
        // The URL is jdbc:odbc:, a semicolon, the unquoted CONNECT text, then ;DBQ= and the DBQ
        // value.
        assertEquals("jdbc:odbc:;DSN=sales;UID=scott;DBQ=c:\\data\\s.mdb", ds.getDatabaseUrl());
        assertEquals("ODBC", ds.getJdbc());
        assertEquals(DatabaseSection.SUN_ODBC_JDBC_CLASSNAME, ds.getClassName());
        assertEquals(-1, ds.getFormat());
        // Old ODBC files get FORMAT -1 and RTMODE 1.
        assertEquals(1, ds.getRtmode());

        // A CONNECT that already ends in ; gets no second one, and an empty CONNECT leaves only
        // DBQ after jdbc:odbc:;.
        ds = loadOld("KIND=ODBC\nCONNECT=\"DSN=sales;\"\nDBQ=s.mdb").getDatabaseSection();
        assertEquals("jdbc:odbc:;DSN=sales;DBQ=s.mdb", ds.getDatabaseUrl());
        ds = loadOld("KIND=ODBC\nCONNECT=\"\"\nDBQ=s.mdb").getDatabaseSection();
        assertEquals("jdbc:odbc:;DBQ=s.mdb", ds.getDatabaseUrl());

        // the old keywords become the current commands
        QuerySubSection col = vo.getQuerySection().get(0);
        assertEquals("DESC", col.getSort());
        assertEquals("SUM", col.getTotal());
        assertEquals("ROW_LABEL", col.getDisp());
    }

    @Test
    public void upgradesOracleFilesAndRefusesOtherKinds() throws Exception {
        // Both Oracle kinds get the OCI URL with DBQ as the database, the Oracle driver class and
        // FORMAT 2. They keep the old kind as both JDBC and KIND, the latter also through clone.
        for (String kind : new String[] { "ORCL", "ORA81" }) {
            DatabaseSection ds = loadOld("KIND=" + kind + "\nCONNECT=\"\"\nDBQ=orcl")
                    .getDatabaseSection();
            assertEquals("jdbc:oracle:oci8:@orcl", ds.getDatabaseUrl());
            assertEquals("oracle.jdbc.driver.OracleDriver", ds.getClassName());
            assertEquals(2, ds.getFormat());
            assertEquals(kind, ds.getJdbc());
            assertEquals(kind, ((DatabaseSection) ds.clone()).getKind());
        }
        try {
            // Any other kind, here DB2, makes load throw with the kind in the message.
            loadOld("KIND=DB2\nCONNECT=\"\"");
            fail();
        } catch (VrqObjectException e) {
            assertEquals("Old vrq file could not load. KIND=DB2", e.getMessage());
        }
    }

    @Test
    public void mergesAFileDsn() throws Exception {
        // The reader puts this file DSN's [ODBC] entries in front of CONNECT, wraps the DRIVER
        // value in braces and records the FILEDSN path apart.
        File dsn = write("s.dsn", "[ODBC]\nDRIVER=Access\nDBQ=c:\\d.mdb\n", "MS932");
        DatabaseSection ds = loadOld("KIND=ODBC\nCONNECT=\"FILEDSN=" + dsn + ";UID=u\"")
                .getDatabaseSection();
        assertEquals(dsn.getPath(), ds.getFileDsnPath());
        assertEquals("\"DRIVER={Access};DBQ=c:\\d.mdb;FILEDSN=" + dsn + ";UID=u\"", ds.getConnect());
    }

    @Test
    public void savedFileReadsBackEqualInTheChosenEncoding() throws Exception {
        VrqObject vo = new VrqIniFileReader().load(write("full.vrq", FULL, "EUC-JP"));
        // vo takes the configured application name so that it can equal the file read back.
        vo.getApplicationSection().setName(VrqObjectConfiguration.getInstance().getApplicationName());
        File saved = new File(tmp.getRoot(), "saved.vrq");
        vo.setPath(saved.getPath());

        VrqDefaultIniFileWriter writer = new VrqDefaultIniFileWriter();
        // The writer's encoding replaces EUC-JP in the ENCODING line, and every line ends in CRLF.
        writer.setEncoding("Shift_JIS");
        writer.setLineSeparator("\r\n");
        writer.save(vo);

        String text = new String(Files.readAllBytes(saved.toPath()), "Shift_JIS");
        assertTrue(text, text.contains("ENCODING=Shift_JIS\r\n"));
        assertTrue(text, text.contains("PRINT=顧客名\r\n"));
        VrqObject back = new VrqIniFileReader().load(saved);
        // The reader stores the absolute path, so vo takes that path before the comparison.
        assertEquals(saved.getAbsolutePath(), back.getPath());
        vo.setPath(back.getPath());
        assertEquals(vo, back);
        assertEquals(vo.getResultSection(), back.getResultSection());
    }

    @Test
    public void sectionsAreEqualExactlyWhenTheirValuesAre() throws Exception {
        DatabaseSubSection a = new DatabaseSubSection();
        DatabaseSubSection b = new DatabaseSubSection();
        a.setTop(1);
        a.setLeft(23);
        // Joined without a separator, top and left 1,23 and 12,3 would both read 123; the objects
        // must still differ.
        b.setTop(12);
        b.setLeft(3);
        assertNotEquals(a, b);

        QuerySubSection c = new QuerySubSection();
        QuerySubSection d = new QuerySubSection();
        c.setField("DB1.NAME");
        c.setDb("X");
        // In the same way, DB1.NAME with db X must differ from DB1.NAMEX with no db.
        d.setField("DB1.NAMEX");
        assertNotEquals(c, d);

        // "A" and "L" share a bucket of the table, so their order there follows the order put in
        SchemaSection e = new SchemaSection();
        SchemaSection f = new SchemaSection();
        e.setVisible("A", true);
        e.setVisible("L", false);
        // f puts the same entries in the reverse order and must still equal e, as must a clone of
        // e.
        f.setVisible("L", false);
        f.setVisible("A", true);
        assertEquals(e, f);
        assertEquals(e, e.clone());
    }

    @Test
    public void refusesATableThatIsNotJoined() throws Exception {
        VrqObject vo = new VrqIniFileReader().load(write("full.vrq", FULL, "EUC-JP"));
        // With the join's right side on DB1, ORDERS is joined to nothing.
        vo.getJoinSection().get(0).setRight("DB1.NAME");
        File existing = write("existing.vrq", "keep", "UTF-8");
        vo.setPath(existing.getPath());
        try {
            new VrqDefaultIniFileWriter().save(vo);
            fail();
        } catch (VrqObjectException e) {
            assertEquals("Table \"ORDERS\" is not joined.", e.getMessage());
        }
        // The check comes before anything is written, so the existing file keeps its content.
        assertEquals("keep", Files.readString(existing.toPath()));
    }

    @Test
    public void saveRefreshesTheResultSectionFromTheDatabase() throws Exception {
        VrqObject vo = new VrqIniFileReader().load(new File("examples/sales.vrq"));
        File saved = new File(tmp.getRoot(), "refreshed.vrq");
        vo.setPath(saved.getPath());
        // Saving through VrqIniFileWriter rebuilds the RESULT section from the database: three
        // columns whose names, java.sql.Types values and lengths are checked below.
        new VrqIniFileWriter().save(vo);

        ResultSection rs = new VrqIniFileReader().load(saved).getResultSection();
        assertEquals(3, rs.getCount());
        String[] names = { "Customer", "Product", "Quantity" };
        int[] types = { Types.VARCHAR, Types.VARCHAR, Types.INTEGER };
        int[] sizes = { 40, 40, 11 };
        for (int i = 0; i < 3; i++) {
            ResultSubSection rss = rs.get(i);
            assertEquals(names[i], rss.getName());
            assertEquals(types[i], rss.getType());
            assertEquals(sizes[i], rss.getLength());
        }
    }
}
