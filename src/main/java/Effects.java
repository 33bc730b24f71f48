/**
 * Hit effects: a position and the frames left each; World ages and draws them.
 */
final class Effects
{

    public static int[] x = new int[4], y = new int[4], age = new int[4];

    public static void init()
    {
        for (int i = 0; i < age.length; i++)
            age[i] = 0;
    }


    public static void add(int x, int y)
    {
        int slot = 0;
        for (int i = 1; i < age.length; i++)
            if (age[i] < age[slot])
                slot = i;
        Effects.x[slot] = x;
        Effects.y[slot] = y;
        age[slot] = 8;
    }
}
