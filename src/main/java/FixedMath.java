/**
 * Tables GameCanvas builds at start: sines (65536 is one, 256 angles to a turn) and arc tangents.
 */
final class FixedMath
{

    public static int[]   sinTable;
    public static byte[]  atanTable;
    public static int[][] vectors;
    public static int[]   vector;
}
