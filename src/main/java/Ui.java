/*
 * Holds the numbered UI texts and at most one open menu, where a menuId of -1 means none. load
 * parses /ui.txt into a table keyed by number. The two-argument text inserts an opponent name
 * taken from text 340 + id. update moves the highlight with UP and DOWN. On FIRE it closes the
 * menu and tells GameCanvas which scene or state comes next. draw paints the open menu over
 * whatever is already on screen.
 */
import java.util.Hashtable;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Menus, loading screens and the texts they show.
 */
final class Ui
{

    public static final int SOUND = 1, MAIN = 6;

    // Each menu's title and items as text numbers; menus 4 and 5 have no items and show text
    // params[2] naming opponent params[3].
    private static final int[][] MENUS = { {10, 11, 12}, {1, 2, 3}, null, {13, 11, 12}, {14}, {15},
                                           {4, 5, 6, 7}, null, null, null, null, {16, 11, 12} };

    public static int     menuId = -1, selection = -1, redraw, layout;
    public static int[]   params = new int[4];
    public static Credits credits;

    private static int       item;
    private static Hashtable texts;

    public static void init(Canvas canvas)
    {
        layout = canvas.getWidth() > canvas.getHeight() ? 1 : 0;
        credits = new Credits();
    }


    /**
     * Reads the texts once: a line a number, a space and its text.
     */
    public static void load()
    {
        if (texts != null)
            return;
        String all = new String(Resources.loadBytes("/ui.txt"));
        Hashtable read = new Hashtable();
        // A line counts only when a space follows at least one character before the line's end.
        // For example, "42 Hello" maps 42 to "Hello".
        for (int start = 0, end; start < all.length(); start = end + 1)
        {
            end = all.indexOf('\n', start);
            if (end < 0)
                end = all.length();
            int space = all.indexOf(' ', start);
            if (space > start && space < end)
                read.put(Integer.valueOf(all.substring(start, space)), all.substring(space + 1, end));
        }
        texts = read;
    }


    public static String text(int n)
    {
        return (String)texts.get(new Integer(n));
    }


    // Text n with its '%' replaced by the name of opponent id.
    static String text(int n, int id)
    {
        String s = text(n);
        int at = s.indexOf('%');
        // With id 2, "A % B" becomes "A " + text(342) + " B". Only the first '%' is replaced.
        return at < 0 ? s : s.substring(0, at) + text(340 + id) + s.substring(at + 1);
    }


    public static void drawLoading(Graphics g, int tick, int limit)
    {
        g.setClip(0, 0, 208, 208);
        g.setColor(0);
        g.fillRect(0, 0, 208, 208);
        g.setColor(0xffffff);
        g.drawRect(24, 100, 160, 8);
        // The bar is clamped. Tick 8 of limit 16 fills 80 pixels, x 24 to 103, and any tick past
        // the limit fills all 160.
        g.fillRect(24, 100, 160 * Math.max(0, Math.min(tick, limit)) / limit, 8);
    }


    public static void loadPart(int mode, int tick, int cursor, int x)
    {
        if (mode == 2 && tick == 15)
            showMenu(SOUND);
        else if (mode == 3 && tick == 0)
        {
            params[2] = 330;
            params[3] = Opponent.id;
        }
    }


    public static void prepare()
    {
        menuId = -1;
    }


    public static void openMenu()
    {
        showMenu(MAIN);
    }


    public static void showMenu(int id)
    {
        menuId = id;
        // The highlight starts at the item stored in params[1]. That value is then reset, so the
        // next menu starts at item 0 unless params[1] is set again.
        item = params[1];
        params[1] = 0;
        redraw = 2;
    }


    public static void update(int keys, boolean prev)
    {
        if (menuId < 0)
            return;
        int[] menu = MENUS[menuId];
        if (menu.length == 1)
        {
            // The dialog closes on any key; the briefing has no choice.
            if (menuId == 5 && prev)
                menuId = -1;
            return;
        }
        if ((keys & Device.UP) != 0 && item > 0)
            item--;
        // menu[0] is the title, so items run from 0 to menu.length - 2. The main menu's three
        // items give 0 to 2.
        if ((keys & Device.DOWN) != 0 && item < menu.length - 2)
            item++;
        if ((keys & Device.FIRE) == 0)
            return;
        selection = item;
        int id = menuId;
        // Sound item 1 mutes. Main item 2 selects state 4 and the other main items select scene 5
        // or 8. Any other menu with items selects scene 6 for item 0 and scene 3 otherwise.
        menuId = -1;
        if (id == SOUND)
        {
            Device.muted = item == 1;
            GameCanvas.setScene(2);
        }
        else if (id == MAIN && item == 2)
            GameCanvas.setState(4);
        else if (id == MAIN)
            GameCanvas.setScene(item == 0 ? 5 : 8);
        else
            GameCanvas.setScene(item == 0 ? 6 : 3);
    }


    /**
     * Draws the whole open menu every call; the sound question and the main menu fill the screen.
     */
    public static void draw(Graphics g)
    {
        // redraw counts down on every call, even with no menu open. showMenu sets it to 2.
        if (redraw > 0)
            redraw--;
        if (menuId < 0)
            return;
        int[] menu = MENUS[menuId];
        g.setClip(0, 0, 208, 208);
        g.setColor(0);
        if (menuId == SOUND || menuId == MAIN)
            g.fillRect(0, 0, 208, 208);
        g.setColor(0x203060);
        g.fillRect(16, 48, 176, 112);
        g.setColor(0xffffff);
        g.drawString(text(menu[0]), 104, 56, Graphics.TOP | Graphics.HCENTER);
        if (menu.length == 1)
            g.drawString(text(params[2], params[3]), 104, 96, Graphics.TOP | Graphics.HCENTER);
        for (int i = 1; i < menu.length; i++)
        {
            g.setColor(i - 1 == item ? 0xffff00 : 0xffffff);
            g.drawString(text(menu[i]), 104, 60 + 20 * i, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
