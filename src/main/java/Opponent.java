/**
 * The stage's opponent: its id and kind from Level, the hits it has taken and its position.
 */
final class Opponent
{

    public static int kind, stage, id, x, y;
}
