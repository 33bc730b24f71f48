/*
 * Checks the menus and screens in the emulator, each test starting where the previous one ended.
 * It covers drawing into an off-screen image, the sound answer muting, logos leading to the main
 * menu and credits ending on a key. It also covers the briefing, the pause menu's two choices,
 * exit through the main menu's last item and the texts read from the UI file.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Loading screens, the sound question, logos, main menu, credits and pause menus, in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UiTest
{

    @BeforeClass
    public static void start() throws Exception
    {
        Emulator.start();
    }


    private static int pixel(Image image, int x, int y)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte so that pixels compare as 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }


    @Test
    public void a_screensDrawTheirWholeContent()
    {
        Image image = Image.createImage(208, 208);
        Graphics g = image.getGraphics();
        // Tick 8 of 16 fills the bar up to x 103, so x 100 is white and x 110 is black. Tick 17
        // clamps to a full bar.
        Ui.drawLoading(g, 8, 16);
        assertEquals(0xffffff, pixel(image, 100, 104));
        assertEquals(0, pixel(image, 110, 104));
        Ui.drawLoading(g, 17, 16);
        assertEquals(0xffffff, pixel(image, 180, 104));
        // This fills the image with the current white, then draw paints the open sound menu. A
        // black pixel at (4, 4) shows that the sound menu clears the whole screen.
        g.fillRect(0, 0, 208, 208);
        Ui.redraw = 0;
        Ui.draw(g);
        assertEquals(0, pixel(image, 4, 4));
        assertEquals(0x203060, pixel(image, 20, 150));
    }


    @Test
    public void b_theSoundAnswerSetsMuteThenLogosFollow() throws Exception
    {
        // UP at item 0 stays at 0 and DOWN moves to item 1. FIRE on item 1 then mutes and goes to
        // scene 2.
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertTrue(Device.isMuted());
        assertEquals(2, GameCanvas.scene);
    }


    @Test
    public void c_logosLeadToTheMainMenu() throws Exception
    {
        Thread.sleep(500);
        assertNotNull(Emulator.field("logo"));
        Emulator.waitForScene(4);
        assertEquals(Ui.MAIN, Ui.menuId);
    }


    @Test
    public void d_creditsRunUntilAKey() throws Exception
    {
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals(8, GameCanvas.scene);
        assertTrue(Ui.credits.isRunning());
        Emulator.press('1');
        Emulator.waitForScene(4);
    }


    @Test
    public void e_playShowsTheBriefingOverLoading() throws Exception
    {
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScene(6);
        assertEquals(4, Ui.menuId);
        assertEquals(330, Ui.params[2]);
        Emulator.press(Emulator.FIRE);
        assertEquals(-1, Ui.menuId);
    }


    @Test
    public void f_pauseMenuContinuesOrLeadsToTheMainMenu() throws Exception
    {
        Emulator.press(Emulator.SOFT);
        assertEquals(7, GameCanvas.scene);
        assertEquals(0, Ui.menuId);
        Emulator.press(Emulator.FIRE);
        assertEquals(6, GameCanvas.scene);
        Emulator.press(Emulator.SOFT);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScene(4);
    }


    @Test
    public void g_exitEndsTheMidletAndItsThread() throws Exception
    {
        // Four DOWN presses stop at the last item, 2, which sets state 4. The game thread then
        // ends and the MIDlet's context is gone.
        for (int i = 0; i < 4; i++)
            Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Thread.sleep(300);
        assertNull(Emulator.field("gameThread"));
        assertNull(MIDletBridge.getMIDletContext(GameCanvas.midlet));
    }


    @Test
    public void h_theDialogTextNamesTheOpponent()
    {
        // The two-argument form fills '%' with text 340 + id. Text 9 is absent, so it gives null.
        assertEquals("Boss wants a word", Ui.text(331, 5));
        assertEquals("Next opponent: Grey", Ui.text(330, 0));
        assertNull(Ui.text(9));
    }
}
