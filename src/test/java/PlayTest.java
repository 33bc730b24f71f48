/*
 * Drives play in the emulator from the main menu, with the tests sharing one game in name order.
 * play restarts a stage and enters it with FIRE, and pause opens the pause menu with the soft key.
 * The tests cover moving, counting hits to a stage win and pausing by hiding the display. They
 * also cover the stage-specific menus from Level, the credits after the last stage, the FPS toggle
 * and the opponent's bounds.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Game loading, moves, hits, stage wins, the pause and dialog branches and the FPS, in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest
{

    @BeforeClass
    public static void start() throws Exception
    {
        Emulator.start();
        Emulator.toMainMenu();
    }


    // From the main menu, plays the given stage: the load runs and the briefing is closed.
    private static void play(int stage) throws Exception
    {
        // Game.restart selects the stage before FIRE picks the main menu's first item, scene 5,
        // which leads to play in scene 6.
        Game.restart(stage);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScene(6);
        // Menu 4 is the briefing, and a key closes it through Game.update.
        if (Ui.menuId == 4)
            Emulator.press(Emulator.FIRE);
    }


    private static void pause(int menu) throws Exception
    {
        Emulator.press(Emulator.SOFT);
        assertEquals(7, GameCanvas.scene);
        assertEquals(menu, Ui.menuId);
    }


    @Test
    public void a_loadingStartsPlayOnTheStage() throws Exception
    {
        play(0);
        assertEquals(0, Game.stage);
        assertEquals(Level.stages[0][1], Opponent.kind);
        assertEquals(-1, Ui.menuId);
    }


    @Test
    public void b_arrowsMoveThePlayer() throws Exception
    {
        int x = Game.x;
        Emulator.canvas.keyPressed(Emulator.LEFT);
        Thread.sleep(300);
        // While LEFT is held the command is the LEFT bit. On release it returns to 128, meaning
        // none.
        assertEquals(Device.LEFT, Game.command);
        Emulator.canvas.keyReleased(Emulator.LEFT);
        Thread.sleep(200);
        assertEquals(128, Game.command);
        assertTrue(Game.x < x);
    }


    @Test
    public void c_hitsCountAndTheEighthWinsTheStage() throws Exception
    {
        Emulator.chase();
        assertEquals(1, Opponent.stage);
        assertTrue(Effects.age[0] + Effects.age[1] + Effects.age[2] + Effects.age[3] > 0);
        // With 7 hits the next one is the eighth, which wins stage 0 and loads stage 1.
        Opponent.stage = 7;
        Emulator.chase();
        Emulator.waitForScene(6);
        assertEquals(1, Game.stage);
        assertEquals(Level.stages[1][0], Opponent.id);
        assertEquals(0, Opponent.stage);
    }


    @Test
    public void d_pausingWithACommandOpensThePauseMenu() throws Exception
    {
        Display display = Display.getDisplay(GameCanvas.midlet);
        if (Ui.menuId == 4)
            Emulator.press(Emulator.FIRE);
        Emulator.canvas.keyPressed(Emulator.RIGHT);
        Thread.sleep(200);
        display.setCurrent(new Form("call"));
        Thread.sleep(200);
        display.setCurrent(Emulator.canvas);
        Thread.sleep(300);
        // Hiding the display with a direction held pauses into scene 7 with menu 0. Its second
        // item leads to scene 3 and then back to the main menu.
        assertEquals(7, GameCanvas.scene);
        assertEquals(0, Ui.menuId);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScene(4);
    }


    @Test
    public void e_opponentsTakeTheirBranches() throws Exception
    {
        play(2);
        // Stage 2's kind 6 pauses into menu 11. FIRE continues, then the soft key pauses again and
        // the second item leaves.
        pause(11);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.SOFT);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScene(4);
        play(3);
        // In stage 3 with 7 hits, FIRE on pause menu 3's first item opens dialog 5 naming opponent
        // 3, and any key closes it.
        Opponent.stage = 7;
        pause(3);
        Emulator.press(Emulator.FIRE);
        assertEquals(5, Ui.menuId);
        assertEquals(3, Ui.params[3]);
        Emulator.press('1');
        assertEquals(-1, Ui.menuId);
        pause(3);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScene(4);
        assertEquals(0, Game.stage);
        Game.restart(5);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScene(6);
        assertEquals(5, Ui.menuId);
        // Stage 5's dialog opens as play starts and shows text 331 rather than the briefing's 330.
        assertEquals(331, Ui.params[2]);
        Emulator.press('1');
        assertEquals(-1, Ui.menuId);
    }


    @Test
    public void f_winningTheLastStageRunsTheCredits() throws Exception
    {
        // Stage 5 is in play here, so winning makes next 6. Game.update then restarts stage 0 and
        // sets scene 8, the credits.
        Opponent.stage = 7;
        Emulator.chase();
        Emulator.waitForScene(8);
        Emulator.press('1');
        Emulator.waitForScene(4);
    }


    @Test
    public void g_poundTogglesTheFps() throws Exception
    {
        Emulator.press('#');
        assertTrue(GameCanvas.showFps);
        Emulator.press('#');
        assertFalse(GameCanvas.showFps);
    }


    @Test
    public void h_everyKindOfOpponentStaysInTheField()
    {
        // Kinds 0 to 7 cover all eight angles 32 steps apart. Each must stay in bounds for 200
        // updates and move from its start.
        for (int kind = 0; kind < 8; kind++)
        {
            Opponent.kind = kind;
            Opponent.x = 104;
            Opponent.y = 48;
            World.loadPart(6);
            for (int i = 0; i < 200; i++)
            {
                World.update();
                assertTrue(Opponent.x >= 16 && Opponent.x <= 192 && Opponent.y >= 32 && Opponent.y <= 192);
            }
            assertTrue(Opponent.x != 104 || Opponent.y != 48);
        }
    }
}
