/*
 * Checks that a transferable built from an array of database fields hands them out only under
 * FIELD_DATA_FLAVOR, as a list equal to that array.
 */
package jp.co.cybelio.vrq.dnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Drag and drop of database fields. */
public class DbFieldInfoSelectionTest {

    @Test
    public void handsOutTheFieldsUnderItsFlavorOnly() throws Exception {
        DbFieldInfo field = new DbFieldInfo();
        field.setName("QTY");
        field.setTableName("ORDERS");
        field.setSectionNumber(2);
        DbFieldInfoSelection selection = new DbFieldInfoSelection(new DbFieldInfo[] { field });

        assertTrue(selection.isDataFlavorSupported(DbFieldInfoSelection.FIELD_DATA_FLAVOR));
        List<?> data = (List<?>) selection.getTransferData(DbFieldInfoSelection.FIELD_DATA_FLAVOR);
        assertEquals(Arrays.asList(field), data);
        // A clone of the field handed out must equal the original.
        assertEquals(field, ((DbFieldInfo) data.get(0)).clone());

        // Any other flavor, here plain strings, is refused by isDataFlavorSupported, and
        // getTransferData throws UnsupportedFlavorException for it.
        assertFalse(selection.isDataFlavorSupported(DataFlavor.stringFlavor));
        try {
            selection.getTransferData(DataFlavor.stringFlavor);
            fail();
        } catch (UnsupportedFlavorException e) {
        }
    }
}
