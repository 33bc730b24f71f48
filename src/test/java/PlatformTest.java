/*
 * Tests one emulated MIDlet in name order, each test leaving the state the next one expects. The
 * start ends in state 2 on the sound menu. The sine and arc tangent tables are checked against
 * Math. Hiding the display pauses and showing it resumes with keys cleared and sounds reloaded.
 * Sounds start only when unmuted. A stop followed at once by a start leaves a single game loop.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The start, tables, pause and sounds, on the running MIDlet; methods run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlatformTest
{

    @BeforeClass
    public static void start() throws Exception
    {
        Emulator.start();
    }


    @Test
    public void a_startLoadsAndAsksForSound() throws Exception
    {
        assertSame(Emulator.canvas, Display.getDisplay(GameCanvas.midlet).getCurrent());
        assertEquals(Ui.SOUND, Ui.menuId);
        assertEquals(2, Emulator.field("state"));
    }


    @Test
    public void b_tablesAreBuiltFromTheirFiles()
    {
        int[] sin = FixedMath.sinTable;
        assertEquals(256, sin.length);
        assertEquals(0, sin[0]);
        assertEquals(65536, sin[64]);
        assertEquals(-65536, sin[192]);
        // Angle 32 is an eighth of the 256-step turn, and 65536 * sin 45° is 46340.95, which
        // rounds to 46341.
        assertEquals(46341, sin[32]);
        assertEquals(sin[63], sin[65]);
        assertEquals(-sin[1], sin[129]);
        byte[] atan = FixedMath.atanTable;
        for (int j = 0; j < 64; j++)
        {
            // The first 64 entries are atan(j/64) in 256ths of a turn, scaled by 128/PI. Later
            // blocks of 64 hold the mirrored angles 64 - a and 256 - a.
            int a = (int)Math.round(Math.atan(j / 64.0) * 128 / Math.PI);
            assertEquals(a, atan[j]);
            assertEquals((64 - a) & 255, atan[64 + j] & 255);
            assertEquals((256 - a) & 255, atan[7 * 64 + j] & 255);
        }
        assertEquals(32, atan[512]);
        assertEquals(224, atan[519] & 255);
    }


    @Test
    public void c_hidingPausesAndShowingResumes() throws Exception
    {
        Display display = Display.getDisplay(GameCanvas.midlet);
        Player[] sounds = Device.players;
        display.setCurrent(new Form("call"));
        Thread.sleep(300);
        assertEquals(3, Emulator.field("state"));
        // A FIRE pressed while hidden must not survive resuming: keys must be 0 and the scene back
        // at 1.
        Emulator.canvas.keyPressed(Emulator.FIRE);
        display.setCurrent(Emulator.canvas);
        Thread.sleep(300);
        assertEquals(2, Emulator.field("state"));
        assertEquals(0, Device.keys);
        assertEquals(1, GameCanvas.scene);
        // Waits up to 5 seconds for a new players array whose slot 12 is filled.
        for (int i = 0; i < 100 && (Device.players == sounds || Device.players[12] == null); i++)
            Thread.sleep(50);
        assertNotSame(sounds, Device.players);
    }


    @Test
    public void d_soundsPlayUnlessMuted() throws Exception
    {
        assertEquals(13, Device.players.length);
        for (int i = 0; i < 13; i++)
            assertNotNull(Device.players[i]);
        Device.muted = true;
        Audio.play(2);
        assertNotEquals(Player.STARTED, Device.players[2].getState());
        Device.muted = false;
        Audio.play(2);
        assertEquals(Player.STARTED, Device.players[2].getState());
    }


    @Test
    public void e_stopAndQuickStartLeaveOneLoop() throws Exception
    {
        Emulator.canvas.stop();
        Emulator.canvas.start();
        Thread.sleep(300);
        int loops = 0;
        // Counts GameCanvas.run frames across all threads. A loop left over from the stop would
        // make the count 2.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().equals("GameCanvas") && frame.getMethodName().equals("run"))
                    loops++;
        assertEquals(1, loops);
    }
}
