/*
 * Tests how DBAccessUtilities finds query variables written as [type|prompt|default] inside the
 * column conditions of a VrqObject. It also covers how QueryVariable checks and formats a value
 * for each type, and how updateQueryVariables writes the values back into the condition text. The
 * last test loads the program's own classes in a separate URLClassLoader without the H2 jar. A
 * connection there can succeed only through the LIBRARYPATH1 entry, which getJdbcDriverClassLoader
 * turns into a JdbcDriverClassLoader.
 */
package jp.co.cybelio.vrq.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;

import jp.co.cybelio.vrq.QueryVariableFormatException;
import jp.co.cybelio.vrq.QueryVariableMissingValueException;
import jp.co.cybelio.vrq.connect.JdbcDriverClassLoader;
import jp.co.cybelio.vrq.io.VrqIniFileReader;
import jp.co.cybelio.vrq.om.QuerySubSection;
import jp.co.cybelio.vrq.om.QueryVariable;
import jp.co.cybelio.vrq.om.QueryVariableSet;
import jp.co.cybelio.vrq.om.VrqObject;

import org.apache.commons.logging.LogFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Query variables and JDBC connections for a VrqObject. */
public class DBAccessUtilitiesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One query column per array, with the array's strings becoming that column's conditions 0, 1
     * and so on.
     */
    private static VrqObject withConditions(String[]... columns) {
        VrqObject vo = new VrqObject();
        for (String[] conditions : columns) {
            QuerySubSection qss = new QuerySubSection();
            for (int i = 0; i < conditions.length; i++) {
                qss.setCondition(i, conditions[i]);
            }
            vo.getQuerySection().add(qss);
        }
        return vo;
    }

    /**
     * The empty middle condition carries no variable, and the third condition carries two, one of
     * them with an empty default.
     */
    private static VrqObject sample() {
        return withConditions(
                new String[] { "= [X|Name|Jo*]", "", "BETWEEN [9|Low|1] AND [9|High|]" },
                new String[] { ">= [D|Day|2024/01/31]" });
    }

    @Test
    public void findsEveryVariableOfEveryCondition() {
        QueryVariableSet set = DBAccessUtilities.getQueryVariableSet(sample());
        // 1 + 2 + 1 variables across the three non-empty conditions gives 4.
        assertEquals(4, set.size());
        // Column, condition and position within the condition, all counted from 0: High is the
        // second variable in condition 2 of column 0.
        QueryVariable high = set.getQueryVariable(0, 2, 1);
        assertEquals("High", high.getPrompt());
        assertEquals(QueryVariable.TYPE_NUMERIC, high.getType());
        assertEquals("", high.getDefaultValue());
        QueryVariable day = set.getQueryVariable("Day");
        assertEquals(1, day.getColumnIndex());
        assertEquals(0, day.getConditionIndex());
        assertEquals("2024/01/31", day.getDefaultValue());
    }

    @Test
    public void valuesAreCheckedAndFormattedPerType() throws Exception {
        // Each row gives type, input and expected value. X text is quoted with apostrophes doubled
        // and * and ? turned into % and _. Date and time types become #...# with padded fields and
        // seconds added, while numbers pass as written.
        String[][] cases = {
            { "X", "O'B*r?", "'O''B%r_'" },
            { "X", "?on*", "'_on%'" },
            { "D", "2024/1/31", "#2024-01-31#" },
            { "T", "9:05", "#09:05:00#" },
            { "S", "2024/01/31 10:20", "#2024-01-31 10:20:00#" },
            { "9", "12.5", "12.5" } };
        for (String[] c : cases) {
            QueryVariable qv = new QueryVariable();
            qv.setType(c[0]);
            qv.setValue(c[1]);
            assertEquals(c[2], qv.getValue());
            // X accepts any text, so only the other types are given a value in the wrong format;
            // the rejected value must leave the previous one in place.
            if (!c[0].equals("X")) {
                try {
                    qv.setValue("soon");
                    fail(c[0]);
                } catch (QueryVariableFormatException e) {
                    assertTrue(e.getMessage(), e.getMessage().endsWith("Format [soon]"));
                }
                assertEquals(c[2], qv.getValue());
            }
        }
    }

    @Test
    public void updatePutsTheValuesIntoTheConditionsOrNamesTheMissingOnes() throws Exception {
        VrqObject vo = sample();
        QueryVariableSet set = DBAccessUtilities.getQueryVariableSet(vo);
        try {
            // With High unset the update throws. The message counts the column and condition from
            // 1 and the variable position from 0, and shows the numeric type 9 as N.
            DBAccessUtilities.updateQueryVariables(vo, set);
            fail();
        } catch (QueryVariableMissingValueException e) {
            assertEquals("\nA value is not set to the query variable."
                    + " (COL1, CONDITION3, index[1], Type[N], Prompt[High])", e.getMessage());
        }
        // The failed update left this condition's text untouched.
        assertEquals("BETWEEN [9|Low|1] AND [9|High|]", vo.getQuerySection().get(0).getCondition(2));

        set.getQueryVariable("High").setValue("9");
        DBAccessUtilities.updateQueryVariables(vo, set);
        QuerySubSection col1 = vo.getQuerySection().get(0);
        // Variables that were never set take their defaults, so Jo* becomes 'Jo%'.
        assertEquals("= 'Jo%'", col1.getCondition(0));
        assertEquals("BETWEEN 1 AND 9", col1.getCondition(2));
        assertEquals(">= #2024-01-31#", vo.getQuerySection().get(1).getCondition(0));

        // Spaces around the type and prompt inside the brackets are ignored.
        VrqObject spaced = withConditions(new String[] { "= [ X | Name ]" });
        set = DBAccessUtilities.getQueryVariableSet(spaced);
        set.getQueryVariable("Name").setValue("Jo");
        DBAccessUtilities.updateQueryVariables(spaced, set);
        assertEquals("= 'Jo'", spaced.getQuerySection().get(0).getCondition(0));
    }

    @Test
    public void connectsThroughTheJarOfLibraryPath() throws Exception {
        // The jar or directory the H2 driver class was loaded from.
        File h2 = new File(Class.forName("org.h2.Driver").getProtectionDomain().getCodeSource()
                .getLocation().toURI());
        // Puts a LIBRARYPATH1 line before CLASSNAME in the DATABASE section.
        String text = Files.readString(Paths.get("examples/sales.vrq"))
                .replace("CLASSNAME=", "LIBRARYPATH1=" + h2 + "\nCLASSNAME=");
        File vrq = tmp.newFile("lib.vrq");
        Files.writeString(vrq.toPath(), text);

        // the program's classes without the H2 jar on their class path
        URL[] urls = { location(DBAccessUtilities.class), location(LogFactory.class) };
        // With the platform loader as parent, the classes loaded here differ from the test's own
        // copies, so they can only be called through reflection.
        try (URLClassLoader program = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader())) {
            Class<?> reader = program.loadClass(VrqIniFileReader.class.getName());
            Class<?> voClass = program.loadClass(VrqObject.class.getName());
            Class<?> util = program.loadClass(DBAccessUtilities.class.getName());
            Object vo = reader.getMethod("load", File.class)
                    .invoke(reader.getConstructor().newInstance(), vrq);

            // The class is compared by name, because the JdbcDriverClassLoader seen by the test
            // belongs to the other loader.
            ClassLoader driverLoader = (ClassLoader) util
                    .getMethod("getJdbcDriverClassLoader", voClass, ClassLoader.class)
                    .invoke(null, vo, ClassLoader.getPlatformClassLoader());
            assertEquals(JdbcDriverClassLoader.class.getName(), driverLoader.getClass().getName());
            try (Connection c = (Connection) util.getMethod("getConnection", voClass,
                    String.class, String.class, ClassLoader.class)
                    .invoke(null, vo, "sa", "", driverLoader)) {
                // The connection's class came from the driver loader, so the driver was found
                // through the library path.
                assertSame(driverLoader, c.getClass().getClassLoader());
                ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM ORDERS");
                rs.next();
                assertEquals(3, rs.getInt(1));
            }

            Object section = voClass.getMethod("getDatabaseSection").invoke(vo);
            // Once the class name is one the library path does not hold, getJdbcDriverClassLoader
            // returns null rather than throwing.
            section.getClass().getMethod("setClassName", String.class).invoke(section, "no.such.Driver");
            assertNull(util.getMethod("getJdbcDriverClassLoader", voClass, ClassLoader.class)
                    .invoke(null, vo, ClassLoader.getPlatformClassLoader()));
        }
    }

    /**
     * The jar or class directory a class was loaded from, taken from its code source.
     */
    private static URL location(Class<?> c) {
        return c.getProtectionDomain().getCodeSource().getLocation();
    }
}
