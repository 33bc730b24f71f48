/*
 * Keeps a stage's seven stripe colours and the opponent's velocity, moves the opponent and paints
 * play. loadPart must run for parts 0 to 6, and part 6 needs FixedMath.sinTable and Opponent.kind.
 * update bounces the opponent within x 16 to 192 and y 32 to 192 and ages the effects. paint draws
 * the stripes, status line, opponent, player and effect rings, and then any open menu.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The field of a stage, the opponent's moves and the drawing of play.
 */
final class World
{

    public static boolean repaintAll;

    private static int[] field;
    private static int   dx, dy;

    public static void init()
    {
        field = new int[7];
    }


    public static void load()
    {
        repaintAll = true;
    }


    /**
     * Part n colours stripe n of the field for the stage; the last part sets the opponent's
     * velocity: a direction and a speed by its kind.
     */
    public static void loadPart(int part)
    {
        // For stage 0, part 0 gives 0x102010 * 2 = 0x204020. The factor cycles 2, 3, 4 across the
        // stripes and shifts by one with each stage.
        field[part] = 0x102010 * (2 + (part + Game.stage) % 3);
        if (part == 6)
        {
            // Kind 0 gives angle 16 and speed 3. The cosine is read as the sine at angle + 64, and
            // >> 16 removes the 65536 scale.
            int angle = Opponent.kind * 32 + 16, speed = 3 + Opponent.kind / 2;
            dx = FixedMath.sinTable[(angle + 64) & 255] * speed >> 16;
            dy = FixedMath.sinTable[angle] * speed >> 16;
        }
    }


    public static void update()
    {
        if (Opponent.x + dx < 16 || Opponent.x + dx > 192)
            dx = -dx;
        if (Opponent.y + dy < 32 || Opponent.y + dy > 192)
            dy = -dy;
        Opponent.x += dx;
        Opponent.y += dy;
        for (int i = 0; i < Effects.age.length; i++)
            if (Effects.age[i] > 0)
                Effects.age[i]--;
    }


    public static void paint(Graphics g)
    {
        g.setClip(0, 0, 208, 208);
        if (repaintAll)
        {
            g.setColor(0);
            g.fillRect(0, 0, 208, 208);
            repaintAll = false;
        }
        for (int i = 0; i < 7; i++)
        {
            g.setColor(field[i]);
            g.fillRect(4, 20 + 26 * i, 200, 26);
        }
        g.setColor(0);
        g.fillRect(0, 0, 208, 18);
        g.setColor(0xffffff);
        g.drawString(Ui.text(17) + " " + (Game.stage + 1) + "   " + Ui.text(18) + " " + Opponent.stage, 104, 2, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xe04020 + 0x2010 * Opponent.kind);
        g.fillRect(Opponent.x - 8, Opponent.y - 8, 16, 16);
        g.setColor(0xffffff);
        g.fillArc(Game.x - 8, Game.y - 8, 16, 16, 0, 360);
        g.setColor(0xffff00);
        for (int i = 0; i < Effects.age.length; i++)
        {
            // An effect starts at age 8 with radius 8 and grows 2 pixels per frame, reaching 22 at
            // age 1.
            int r = 24 - 2 * Effects.age[i];
            if (Effects.age[i] > 0)
                g.drawArc(Effects.x[i] - r, Effects.y[i] - r, 2 * r, 2 * r, 0, 360);
        }
        Ui.draw(g);
    }
}
