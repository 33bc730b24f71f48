import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import javax.microedition.lcdui.Display;
import org.microemu.app.Headless;

/**
 * Starts ProjectMain in the headless emulator, once per JVM, and drives GameCanvas with its keys.
 */
final class Emulator
{

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT = -6;

    static GameCanvas canvas;

    static void start() throws Exception
    {
        Headless.main(new String[] {"--appclassloader", "system", "ProjectMain"});
        waitForScene(1);
        canvas = (GameCanvas)Display.getDisplay(GameCanvas.midlet).getCurrent();
    }


    static void waitForScene(int scene) throws Exception
    {
        for (int i = 0; i < 300 && GameCanvas.scene != scene; i++)
            Thread.sleep(50);
        assertEquals(scene, GameCanvas.scene);
    }


    static void press(int key) throws Exception
    {
        canvas.keyPressed(key);
        Thread.sleep(120);
        canvas.keyReleased(key);
        Thread.sleep(120);
    }


    static Object field(String name) throws Exception
    {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }


    // From the sound question, unmuted, through the logos to the main menu.
    static void toMainMenu() throws Exception
    {
        press(FIRE);
        waitForScene(4);
    }


    // Holds the arrows towards the opponent until a hit is counted or the stage changes.
    static void chase() throws Exception
    {
        int hits = Opponent.stage, stage = Game.stage;
        for (int i = 0; i < 400 && Opponent.stage == hits && Game.stage == stage; i++)
        {
            hold(RIGHT, Opponent.x > Game.x + 4);
            hold(LEFT, Opponent.x < Game.x - 4);
            hold(DOWN, Opponent.y > Game.y + 4);
            hold(UP, Opponent.y < Game.y - 4);
            Thread.sleep(40);
        }
        for (int key = -4; key <= -1; key++)
            canvas.keyReleased(key);
    }


    private static void hold(int key, boolean down)
    {
        if (down)
            canvas.keyPressed(key);
        else
            canvas.keyReleased(key);
    }
}
