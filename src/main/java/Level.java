/**
 * The stage table: each stage's opponent id and kind.
 */
final class Level
{

    public static int[][] stages;

    public static void init()
    {
        // Stage 2's kind 6 gets pause menu 11, stage 3's kind 3 has its dialog at the 7th hit and
        // stage 5's kind 2 opens its dialog when play starts.
        stages = new int[][] { {0, 0}, {1, 1}, {2, 6}, {3, 3}, {4, 5}, {5, 2} };
    }
}
