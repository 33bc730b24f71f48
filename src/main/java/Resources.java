/*
 * Loads resources through the MIDlet class passed to init, so init must run first. loadBytes
 * copies the whole stream into a byte array in 1024-byte reads, and loadImage decodes an image.
 * Both return null on any exception, a missing resource included.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Reads the MIDlet's resources; a missing one gives null.
 */
final class Resources
{

    private static Class owner;

    public static void init(MIDlet midlet)
    {
        owner = midlet.getClass();
    }


    public static byte[] loadBytes(String name)
    {
        try
        {
            InputStream in = owner.getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // The copy ends when read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            in.close();
            return out.toByteArray();
        }
        catch (Exception e)
        {
            return null;
        }
    }


    public static Image loadImage(String name)
    {
        try
        {
            return Image.createImage(name);
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
