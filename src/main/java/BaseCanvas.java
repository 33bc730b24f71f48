import javax.microedition.lcdui.Canvas;

/**
 * The game's canvas base: it takes the whole screen.
 */
abstract class BaseCanvas extends Canvas
{

    protected BaseCanvas()
    {
        setFullScreenMode(true);
    }
}
