/*
 * Maps key codes to bit flags and buffers them so that a game frame sees a stable key state.
 * Events that arrive between beginUpdate and the matching outer endUpdate collect in pressed and
 * released. They reach keys and keysHeld only when the outermost update ends, or at once when no
 * update is open. keys gathers presses until clearKeys or an outside assignment resets it, and
 * keysHeld tracks the bits still down. readKeys reports whether any key went down and then resets
 * that flag. The class also holds the mute flag and the MIDI players loaded from resources.
 */
import java.io.ByteArrayInputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Keys, the pause policy, mute and the sound players.
 */
final class Device
{

    public static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, FIRE = 16, SOFT = 32, POUND = 64;

    // Bits pressed and not yet handled, and bits down now.
    public static int keys, keysHeld;

    public static boolean muted;

    public static Player[] players = new Player[0];

    // Key events are kept here while a frame is updated and applied when the outer frame ends.
    private static int depth, pressed, released;
    private static boolean pressedAny, pressedSinceRead;

    public static void init(MIDlet midlet)
    {
        clearKeys();
        muted = false;
    }


    public static int bit(int code)
    {
        switch (code)
        {
            case -1: case '2': return UP;
            case -2: case '8': return DOWN;
            case -3: case '4': return LEFT;
            case -4: case '6': return RIGHT;
            case -5: case '5': return FIRE;
            case -6: case -7:  return SOFT;
            case '#':          return POUND;
        }
        return 0;
    }


    public static synchronized void setKey(int code, boolean down)
    {
        int bit = bit(code);
        if (down)
        {
            pressed |= bit;
            // A press cancels an earlier release of the same bit in the same frame, so a key that
            // is released and then pressed again stays held.
            released &= ~bit;
            pressedAny = true;
        }
        else
            released |= bit;
        if (depth == 0)
            apply();
    }


    private static void apply()
    {
        keys |= pressed;
        // Presses are added before releases are removed. A key pressed and released within one
        // frame therefore ends up in keys but not in keysHeld, as DeviceTest shows for UP.
        keysHeld = (keysHeld | pressed) & ~released;
        pressedSinceRead |= pressedAny;
        pressed = released = 0;
        pressedAny = false;
    }


    public static synchronized boolean readKeys()
    {
        boolean any = pressedSinceRead;
        pressedSinceRead = false;
        return any;
    }


    public static synchronized void beginUpdate()
    {
        depth++;
    }


    public static synchronized void endUpdate()
    {
        if (--depth == 0)
            apply();
    }


    public static synchronized void clearKeys()
    {
        keys = keysHeld = pressed = released = 0;
        pressedAny = pressedSinceRead = false;
    }


    public static boolean canPause(int source)
    {
        return true;
    }


    public static boolean canResume(int source)
    {
        return true;
    }


    public static boolean isMuted()
    {
        return muted;
    }


    public static void loadSounds(String[] names, int count)
    {
        for (int i = 0; i < players.length; i++)
            if (players[i] != null)
                players[i].close();
        players = new Player[count];
        for (int i = 0; i < count; i++)
        {
            try
            {
                // A sound that fails to load or realize leaves null in its slot, and Audio.play
                // skips null slots.
                players[i] = Manager.createPlayer(new ByteArrayInputStream(Resources.loadBytes("/" + names[i] + ".mid")), "audio/midi");
                players[i].realize();
            }
            catch (Exception e)
            {
                players[i] = null;
            }
        }
    }
}
