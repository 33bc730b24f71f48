/**
 * The play: the player's position and command, hits on the opponent and the stages won.
 */
final class Game
{

    private static final int SPEED = 8;

    public static int     stage, command = 128;
    public static boolean pauseRequested;

    static int x, y;

    public static void init()
    {
        stage = 0;
        pauseRequested = false;
        setCommand(128, -1, -1, -1);
    }


    /**
     * Fresh play at a stage: its opponent, the start positions and no command.
     */
    public static void restart(int stage)
    {
        Game.stage = stage;
        for (int part = 0; part < 3; part++)
            loadPart(part);
    }


    public static void loadPart(int part)
    {
        switch (part)
        {
            case 0:
                Opponent.id    = Level.stages[stage][0];
                Opponent.kind  = Level.stages[stage][1];
                Opponent.stage = 0;
                break;
            case 1:
                Opponent.x = 104;
                Opponent.y = 48;
                setCommand(128, 104, 176, -1);
                break;
            case 2:
                Effects.init();
                pauseRequested = false;
                break;
        }
    }


    /**
     * Sets the player's command (128 none) and, where x is not -1, moves the player there.
     */
    public static void setCommand(int command, int x, int y, int target)
    {
        Game.command = command;
        if (x != -1)
        {
            Game.x = x;
            Game.y = y;
        }
    }


    public static void update(boolean prev)
    {
        // Play waits while a menu is open; a key ends the briefing.
        if (Ui.menuId >= 0)
        {
            if (prev && Ui.menuId == 4)
                Ui.prepare();
            return;
        }
        int held = Device.keysHeld & (Device.UP | Device.DOWN | Device.LEFT | Device.RIGHT);
        if (held == 0)
            setCommand(128, -1, -1, -1);
        else
        {
            int dx = (held & Device.RIGHT) != 0 ? SPEED : (held & Device.LEFT) != 0 ? -SPEED : 0;
            int dy = (held & Device.DOWN) != 0 ? SPEED : (held & Device.UP) != 0 ? -SPEED : 0;
            setCommand(held, Math.max(16, Math.min(192, x + dx)), Math.max(32, Math.min(192, y + dy)), -1);
        }
        if (Math.abs(x - Opponent.x) < 16 && Math.abs(y - Opponent.y) < 16)
        {
            Effects.add(Opponent.x, Opponent.y);
            loadPart(1);
            // The 8th hit wins the stage; the next one loads, and after the last the credits run.
            if (++Opponent.stage == 8)
            {
                int next = stage + 1;
                restart(next % 6);
                GameCanvas.setScene(next == 6 ? 8 : 5);
            }
        }
    }


    public static void keyPressed(int key)
    {
        int bit = Device.bit(key);
        if (bit == Device.POUND)
            GameCanvas.showFps = !GameCanvas.showFps;
        else if (bit == Device.SOFT && GameCanvas.scene == 6)
            pauseRequested = true;
    }
}
