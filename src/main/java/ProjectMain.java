import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the emulator starts: it creates the game canvas once and runs it while shown.
 */
public class ProjectMain extends MIDlet
{

    private GameCanvas canvas;

    protected void startApp()
    {
        if (canvas == null)
            canvas = new GameCanvas(this);
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        if (canvas != null)
            canvas.stop();
    }

    public void exitApp()
    {
        destroyApp(true);
        notifyDestroyed();
    }
}
