/*
 * Tests Device's key buffering directly on its static state. The first test maps every code to its
 * bit with no update open. The second nests two updates and shows that events are held back until
 * the outer endUpdate.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Device's key rules, without the MIDlet.
 */
public class DeviceTest
{

    @Test
    public void everyCodeSetsItsBit()
    {
        int[][] codes = { {-1, Device.UP}, {'2', Device.UP}, {-2, Device.DOWN}, {'8', Device.DOWN},
                          {-3, Device.LEFT}, {'4', Device.LEFT}, {-4, Device.RIGHT}, {'6', Device.RIGHT},
                          {-5, Device.FIRE}, {'5', Device.FIRE}, {-6, Device.SOFT}, {-7, Device.SOFT},
                          {'#', Device.POUND}, {'1', 0} };
        for (int i = 0; i < codes.length; i++)
        {
            Device.setKey(codes[i][0], true);
            assertEquals(codes[i][1], Device.keys);
            assertEquals(codes[i][1], Device.keysHeld);
            Device.setKey(codes[i][0], false);
            assertEquals(0, Device.keysHeld);
            assertTrue(Device.readKeys());
            // keys only gathers bits, so it is cleared here to stop one code's bit leaking into
            // the next check.
            Device.clearKeys();
        }
    }


    @Test
    public void aKeyDuringAFrameIsAppliedAtTheOuterEnd()
    {
        Device.beginUpdate();
        Device.beginUpdate();
        Device.setKey(-5, true);
        Device.setKey(-1, true);
        Device.setKey(-1, false);
        // Clearing keys here proves that the inner endUpdate applies nothing. The buffered presses
        // arrive only with the outer one.
        Device.keys = 0;
        Device.endUpdate();
        assertEquals(0, Device.keys);
        assertFalse(Device.readKeys());
        Device.endUpdate();
        assertEquals(Device.FIRE | Device.UP, Device.keys);
        assertEquals(Device.FIRE, Device.keysHeld);
        assertTrue(Device.readKeys());
        assertFalse(Device.readKeys());
    }
}
