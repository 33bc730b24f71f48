/*
 * Scrolls the credit lines upward 4 pixels per update. The lines are Ui texts from 40 up to the
 * first missing number. It stops when the block has left the 208-pixel screen or when any key is
 * pressed.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The credits: Ui texts from 40 on, scrolling up until the last has left the screen.
 */
final class Credits
{

    private int     offset, lines;
    private boolean running;

    public void reset()
    {
        offset = 0;
        running = true;
        for (lines = 0; Ui.text(40 + lines) != null; lines++)
            ;
    }


    public void update()
    {
        offset += 4;
        // With 10 lines the end comes when offset passes 208 + 160 = 368. The last line is drawn
        // at y = 352 - offset, so by then it is above -16.
        if (offset > 208 + 16 * lines)
            running = false;
    }


    public void paint(Graphics g)
    {
        g.setClip(0, 0, 208, 208);
        g.setColor(0);
        g.fillRect(0, 0, 208, 208);
        g.setColor(0xffffff);
        for (int i = 0; i < lines; i++)
            g.drawString(Ui.text(40 + i), 104, 208 - offset + 16 * i, Graphics.TOP | Graphics.HCENTER);
    }


    public void keyPressed(int key)
    {
        running = false;
    }


    public boolean isRunning()
    {
        return running;
    }
}
