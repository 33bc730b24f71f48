/*
 * Starts a preloaded sound from Device.players by index, first stopping the one it started before
 * if that is still running. Nothing plays when muted or when the slot is null, and exceptions are
 * ignored.
 */
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Plays the sounds Device has loaded, one at a time.
 */
final class Audio
{

    private static Player playing;

    public static void init(MIDlet midlet)
    {
        playing = null;
    }


    public static void play(int n)
    {
        Player player = Device.players[n];
        if (Device.isMuted() || player == null)
            return;
        try
        {
            if (playing != null && playing.getState() == Player.STARTED)
                playing.stop();
            playing = player;
            player.start();
        }
        catch (Exception e)
        {
        }
    }
}
