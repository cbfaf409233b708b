/*
 * Round-trips text through the profile and property classes in a named encoding, checking both the
 * bytes on disk and the values read back. WinProfile is stored and reloaded through a FileLocator.
 * VrqFile is loaded with no encoding and must take the one its own APPLICATION section names.
 * FileProperties is stored to a path, reloaded with getInstance and also loaded from a stream.
 * Each test that writes a file deletes it in a finally block.
 */
package jp.co.cybelio.vrq.sql.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;

import jp.co.cybelio.vrq.sql.util.FileProperties;

import org.junit.Test;

/** Profile and property files read and written in a given encoding. */
public class ProfileFileTest {

    /**
     * Decodes the raw file bytes with the given charset, so assertions see what was written rather
     * than what the writer class reports.
     */
    private static String read(File f, String encoding) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), encoding);
    }

    @Test
    public void winProfileInATemporaryFile() throws Exception {
        // A FileLocator built from a prefix and suffix names a file in TemporaryFile's temp
        // directory, as the next assertion checks.
        FileLocator file = new FileLocator("profile", ".ini");
        File f = new File(file.toString());
        try {
            assertTrue(f.getParentFile().equals(TemporaryFile.getTempDir()));
            WinProfile wp = new WinProfile();
            wp.setProperty("会社", "名前", "株式会社");
            // An int is stored here and read back below with an int default, so the profile
            // converts numbers to and from text.
            wp.setProperty("DB", "COUNT", 3);
            wp.store(file, "EUC-JP");
            assertTrue(read(f, "EUC-JP").contains("[会社]"));

            WinProfile back = new WinProfile();
            back.load(file, "EUC-JP");
            assertEquals("株式会社", back.getProperty("会社", "名前"));
            // Section and key were written in upper case and are looked up in lower case, so the
            // lookup must ignore case; 0 would come back only if the key were missing.
            assertEquals(3, back.getProperty("db", "count", 0));
        } finally {
            f.delete();
        }
    }

    @Test
    public void vrqFileTakesTheEncodingItNames() throws Exception {
        File f = TemporaryFile.createTempFile("query", ".vrq");
        try {
            Files.write(f.toPath(), "[APPLICATION]\nENCODING=EUC-JP\n[FILEOPTION]\nTITLE=売上\n"
                    .getBytes("EUC-JP"));
            VrqFile vrq = new VrqFile();
            // The encoding argument is null, so the title decodes correctly only if ENCODING in
            // the APPLICATION section is read before the rest of the file is decoded.
            vrq.load(new FileLocator(f.getPath()), null);
            assertEquals("売上", vrq.getProperty("FILEOPTION", "TITLE"));
        } finally {
            f.delete();
        }
    }

    @Test
    public void filePropertiesStoreAndLoadBack() throws Exception {
        File f = TemporaryFile.createTempFile("settings", ".properties");
        try {
            FileProperties fp = new FileProperties();
            fp.setProperty("Query", "Mode", "0");
            // Stored with surrounding double quotes, which the read below expects to be gone.
            fp.put("title", "\"売上\"");
            fp.store(f.getPath(), "settings", "EUC-JP");
            // The comment argument becomes the first line, after a hash.
            assertTrue(read(f, "EUC-JP").startsWith("#settings"));

            FileProperties back = FileProperties.getInstance(f.getPath(), "EUC-JP");
            assertEquals("売上", back.getProperty("title"));
            // Mode was stored as the text 0 and must come back as the int 0, not the default 1.
            assertEquals(0, back.getProperty("Query", "Mode", 1));
            assertEquals("EUC-JP", back.getCharacterEncoding());
            try {
                // An unknown charset name must raise UnsupportedEncodingException; fail() runs
                // only if the call returns normally.
                back.setCharacterEncoding("no-such-encoding");
                fail();
            } catch (UnsupportedEncodingException e) {
            }

            FileProperties fromStream = new FileProperties();
            // The encoding has to be set before load so that the stream's bytes decode as EUC-JP.
            fromStream.setCharacterEncoding("EUC-JP");
            fromStream.load(new ByteArrayInputStream("title=売上".getBytes("EUC-JP")));
            assertEquals("売上", fromStream.getProperty("title"));
        } finally {
            f.delete();
        }
    }

    @Test
    public void resourceFoundBesideAClassFromAJarOfAnotherName() throws Exception {
        // The driver class is looked up at run time, and the resource must still resolve to the
        // copy under examples in the working directory, compared as a canonical path.
        FileLocator sql = new FileLocator("sales.sql", "examples", "h2.jar",
                Class.forName("org.h2.Driver"), null);
        assertEquals(new File("examples/sales.sql").getCanonicalPath(), sql.toString());
    }
}
