/*
 * Runs a game on a fixed 208x208 canvas. The constructor builds the sine and atan lookup tables
 * for FixedMath, starts the subsystems and enters scene 0 with state 2. A dedicated thread loops
 * in run(): it reads keys, dispatches on the current scene, repaints synchronously and sleeps.
 * paint() draws by the same scene number. Across this file, state 1 means initialized, 2 running,
 * 3 paused and 4 exit. setState and setScene are the only places these change, and both clear
 * pending keys. Loading scenes count tick up from -2 and switch to nextScene once isTickOver
 * reports true.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameCanvas extends BaseCanvas implements Runnable
{

    public static ProjectMain midlet;

    /**
     * The loop in run() keeps going only while this field refers to the thread running it, so
     * setting it to null ends the loop after the current frame.
     */
    private static Thread gameThread;

    /**
     * paint() draws nothing until setState(1) sets this, which happens first thing in the
     * constructor.
     */
    private static boolean initialized;

    private static int    state;

    public static int     scene;

    private static Image logo;

    /**
     * logoIndex is -1 before the first logo loads and counts logos from 0. tick is the loading
     * step, starting at -2. tickLimit is the number of load steps. nextScene is where loading goes
     * once finished. mode is passed to Ui.loadPart.
     */
    private static int    logoIndex, logoTime,
                          tick, tickLimit,
                          nextScene,
                          mode;

    /**
     * doneFlag is cleared each loading frame; a nonzero value after loading work restarts the load
     * from tick 0.
     */
    public static int     cursor         = -1,
                          doneFlag;

    private static long   FPS_startTime;
    private static int    FPS_frames,
                          FPS;

    public static boolean showFps;

    private static long   lastFrameTime;

    /**
     * Stops a second paint() from drawing while one is already in progress; only the call that set
     * it clears it.
     */
    private volatile static boolean painting;

    private static GameCanvas instance;

    public static boolean cutsceneDone = false;
    public static boolean menuReady;

    /**
     * Frame countdown set to 12 on resume; when it reaches 0, sounds are reloaded, and scenes 4
     * and 8 also restart the game.
     */
    private static int timer = -1;

    public static boolean dirty = false;

    public GameCanvas (ProjectMain midlet)
    {
        GameCanvas.instance = this;

        GameCanvas.midlet = midlet;

        setState (1);

        Device.init(midlet);
        Resources.init(midlet);

        // Builds a 256-entry table of two half periods. raw holds little-endian 16-bit samples and
        // is read 2 bytes at a time. Entries 0..63 read bytes 0..127 forwards. Entry 64 is the
        // fixed peak 1 << 16. Entries 65..127 read backwards from the same data, so entry 63+n
        // equals entry 65-n. The second half repeats this, negated. If raw is null the table stays
        // all zeros.
        byte[] raw = Resources.loadBytes("/sintab.bin");

        // Two half periods, the second one negated; the stored quarter is read forwards, then backwards
        int[] sintab = new int[256];
        if (raw != null)
        {
            int i2 = 0;       // Sintab counter

            for(int half = 0; half < 2; ++half)
            {
                int step = 2;
                int i    = 0;   // Inbuf counter
                for (int j = 0; j < 128; ++j)
                {
                    int value;
                    // The peak is not stored. The step turns to -2 while i is 128, so the next
                    // read is at byte 126, which mirrors entry 63.
                    if (j == 64)
                    {
                        value = 1 << 16;
                        step = -step;
                    }
                    else
                        value = (raw[i] & 0xff) | ((raw[i + 1] & 0xff) << 8);

                    if (half == 1)
                        value = -value;
                    sintab[i2] = value;
                    i2++;
                    i += step;
                }
            }
            System.gc();
        }
        FixedMath.sinTable = sintab;
        byte[] atan2_table = Resources.loadBytes("/atan.bin");
        // 8 rows of 64 bytes, then 8 bytes copied as-is from offsets 24..31 of the source into
        // slots 512..519.
        byte[] tab = new byte[8 * 65];
        System.arraycopy(atan2_table, 24, tab, 512, 8);

        // Each row starts at a base value and grows by its increment wherever a bit of the mask is set
        for (int i = 0, i2 = 0; i < 2 * 8; i += 2, i2 += 64)
        {
            byte value = atan2_table[i];
            byte incr = atan2_table[i + 1];

            {
                int j, k, buf_i;

                // All rows share the same 64-bit mask in source bytes 16..23, read most
                // significant bit first. Each entry is stored before the increment, so a set bit
                // raises the following entry. Example: base 10, incr 3, mask byte 0b10100000 gives
                // 10, 13, 13, 16, 16. Byte arithmetic wraps at 127.
                for (j = 0, k = 7, buf_i = 16; j < 64; j++)
                {
                    tab[i2 + j] = value;
                    if ((atan2_table[buf_i] & (1 << k)) != 0)
                        value += incr;

                    if ((--k) < 0)
                    {
                        k = 7;
                        buf_i++;
                    }
                }
            }
        }
        System.gc();
        FixedMath.atanTable = tab;
        FixedMath.vectors = new int[4][2];
        FixedMath.vector = new int[2];

        Game.init();
        Level.init();
        Effects.init();
        Audio.init(midlet);
        Ui.init(instance);
        World.init();

        // Scene 0 is set before the final state change, so the first running frame starts the
        // initial load.
        setScene(0);

        loadSounds();

        setState(2);
    }


    public final synchronized void start()
    {
        // A second call while the loop thread exists does nothing. lastFrameTime is reset so the
        // first frame does not see a huge elapsed time and pause itself.
        if (gameThread == null)
        {
            lastFrameTime = System.currentTimeMillis();
            gameThread = new Thread(this);
            gameThread.start();
        }
    }


    public final synchronized void stop()
    {
        gameThread = null;
    }


    public final void keyRepeated(int key)
    {
    }


    public final void keyReleased(int key)
    {
        Device.setKey(key, false);
    }


    public final void keyPressed (int key)
    {
        // While credits run, key presses go only to the credits and are not recorded in Device.
        // Game.keyPressed still sees every press.
        if(scene == 8 && Ui.credits.isRunning())
            Ui.credits.keyPressed(key);
        else
            Device.setKey(key, true);
        Game.keyPressed(key);
    }


    public final void hideNotify()
    {
        // Source 0 marks a system hide or show; Device decides whether that source may pause or
        // resume.
        pause(0);
    }


    public final void showNotify()
    {
        resume(0);
    }


    public static void pause(int source)
    {
        // Only a running game can pause; calls in any other state are ignored.
        if ((state == 2) && Device.canPause(source))
        {
            setState(3);
        }
    }


    public static void resume(int source)
    {
        if ((state == 3) && Device.canResume(source))
        {
            // Keys are cleared so that presses made while paused do not act after resuming.
            Device.keys     = 0;
            Device.keysHeld = 0;
            setState(2);
            // Sounds are reloaded 12 frames after resuming rather than at once.
            timer = 12;
        }
    }


    public final void run()
    {
        try
        {
            while (gameThread == Thread.currentThread())
            {
                Device.beginUpdate();

                if (state == 2)
                {
                    // The returned flag is handed to Ui.update and Game.update on this frame.
                    boolean keysPressedPrev = Device.readKeys();

                    Device.beginUpdate();
                    timer--;
                    if(timer == 0)
                        loadSounds();

                    switch (scene)
                    {
                        case 0:
                        case 3:
                        case 5:
                            // setScene sets tick to -2. The first frame gives -1 and waits, and
                            // the second gives 0, which runs the full Ui and World load. A failure
                            // or a set doneFlag puts tick back to -1, so the load is retried on
                            // the next frame.
                            tick++;
                            doneFlag = 0;
                            if(tick == 0)
                            try
                            {
                                switch(scene)
                                {
                                    case 0:
                                    case 3:
                                    case 5:
                                        Ui.load();
                                        World.load();
                                        break;
                                }
                                if(doneFlag != 0)
                                    tick = -1;
                            }
                            catch(Exception e)
                            {
                                tick = -1;
                            }

                            // With tickLimit 16, ticks 0..15 each load one part, 16 and 17 only
                            // show the finished bar, and tick 18 switches scene.
                            if(isTickOver())
                            {
                                cursor = -1;
                                setScene(nextScene);
                            }
                            else if(tick >= 0 && tick < tickLimit)
                            {
                                switch(scene)
                                {
                                    case 0:
                                    case 3:
                                        Ui.loadPart(mode, tick, cursor, 0);
                                        break;
                                    case 5:
                                        // Scene 5 splits its 16 steps: ticks 0..5 are UI parts
                                        // (menu 4 opens and the cutscene shows at 5), ticks 6..12
                                        // are World parts 0..6, and ticks 13..15 are Game parts
                                        // 0..2.
                                        if(tick < 6)
                                        {
                                            Ui.loadPart(mode, tick, cursor, 0);
                                            if(tick == 5)
                                            {
                                                Ui.showMenu(4);
                                                cutsceneDone = true;
                                            }
                                        }
                                        else if(tick < 13)
                                            World.loadPart(tick - 6);
                                        else if(tick < 16)
                                            Game.loadPart(tick - 13);
                                        Thread.yield();
                                        break;
                                }
                            }
                            if(doneFlag != 0)
                            {
                                dirty = true;
                                // A done flag during the part loads sends loading back to tick -1,
                                // and dirty tells other code that a reload happened.
                                if(tick > 0)
                                    tick = -1;
                            }
                            break;
                        case 7:
                            // Scene 7 forces a UI redraw, then falls through to the same key
                            // handling as scenes 1 and 4.
                            Ui.redraw = 1;

                        case 1:
                        case 4:

                            if(scene == 4 && timer == 0)
                            {
                                Game.restart(0);
                            }

                            Ui.update(Device.keys, keysPressedPrev);
                            // Keys are consumed after each UI update, so one press acts only once.
                            Device.keys = 0;

                            break;

                        case 2:
                        {
                            // This local only records that the logos are finished. The field of
                            // the same name is not touched here.
                            int nextScene = -1;

                            // Both times are cut to int, so their difference stays correct over
                            // these few seconds.
                            int elapsed = (int)System.currentTimeMillis() - logoTime;

                            if(logoIndex < 0)
                                Ui.load();

                            // The first frame has logoIndex -1 and loads the UI and logo0 at once.
                            // After that a logo changes every 3000 ms. When logoIndex reaches 3,
                            // after logo2 has shown its full time, the scene moves to 3.
                            if(elapsed > 3 * 1000 || logoIndex < 0)
                            {
                                logoIndex++;
                                logo = null;
                                System.gc();

                                if(logoIndex >= 3)
                                    nextScene = 3;
                                else
                                    logo = Resources.loadImage("/logo" + logoIndex + ".png");

                                logoTime = (int)System.currentTimeMillis();
                            }

                            if(nextScene >= 0)
                                setScene(3);

                            break;
                        }

                        case 6:

                            // A pause requested by setState(3) during play is handled here after
                            // resume by opening scene 7; the world still updates this frame.
                            if(Game.pauseRequested)
                            {
                                Game.pauseRequested = false;
                                setScene(7);
                            }
                            else
                            {
                                // In these stage and opponent cases, an overlay menu receives keys
                                // alongside gameplay.
                                if((Game.stage == 5 && (Opponent.kind == 2 || Opponent.kind == 4)) || (Opponent.kind == 3 && Opponent.stage == 7))
                                    Ui.update(Device.keys, keysPressedPrev);

                                Game.update(keysPressedPrev);
                            }
                            World.update();
                            break;
                        case 8:

                            if(timer == 0)
                                Game.restart(0);
                            if(Ui.credits.isRunning())
                            {
                                try
                                {
                                    // The credits advance at most once per 100 ms on top of the
                                    // normal frame sleep.
                                    Thread.sleep(100);
                                }
                                catch (Exception e)
                                {
                                }
                                Ui.credits.update();
                            }
                            else
                            {
                                Audio.play(3);
                                setScene(4);
                            }
                            break;
                    }
                    Device.endUpdate();
                }
                // State 4 ends the app and clears gameThread, so the loop exits at its next check.
                if(state == 4)
                {
                    midlet.exitApp();
                    this.stop();
                }
                Device.endUpdate();

                repaint();
                serviceRepaints();

                // lastFrameTime is set after the previous sleep, so this measures update plus
                // paint. A frame longer than 2.5 s pauses the game with source 2.
                long elapsed = System.currentTimeMillis() - lastFrameTime;
                if(elapsed > 2500)
                    pause(2);

                if((System.currentTimeMillis() - FPS_startTime) >= 1000)
                {
                    FPS           = FPS_frames;
                    FPS_frames    = 0;
                    FPS_startTime = System.currentTimeMillis();
                }
                FPS_frames++;

                // Only gameplay is paced to about 84 ms per frame, for example sleeping 54 ms
                // after a 30 ms frame. Other scenes, and slow frames, sleep the 2 ms minimum.
                long frameTime = scene == 6 ? 84 - elapsed : 1;
                if(frameTime < 2)
                    frameTime = 2;
                try
                {
                    if (frameTime > 0)
                        Thread.sleep(frameTime);
                }
                catch (Exception e)
                {
                }

                lastFrameTime = System.currentTimeMillis();
            }
        }
        catch (Exception e) {}

    }


    public final void paint (Graphics g)
    {
        boolean doPaint = false;
        try
        {
            if (!initialized)
                return;
            // Visibility is checked on every paint as another pause and resume path, using source
            // 3.
            if (!isShown())
                pause(3);
            else if (state == 3)
                resume(3);

            if (!painting)
            {
                painting = true;
                doPaint = true;

                // Only the running state draws anything; a paused or initializing canvas keeps its
                // last image.
                switch (state)
                {

                    case 2:

                        switch (scene)
                        {

                            case 0:
                            case 3:
                                Ui.drawLoading(g, tick, tickLimit);
                                break;

                            case 1:
                            case 4:
                                Ui.draw(g);
                                break;

                            case 2:
                            {
                                g.setGrayScale(255);
                                g.fillRect(0, 0, 208, 208);

                                if(logo != null)
                                {
                                    g.setClip(0, 0, 208, 208);
                                    int yOffset = 208/2;

                                    // For the second logo outside layout 1, the image is moved
                                    // down by 10.25% of its height and clipped to its top 79.5%,
                                    // which keeps the visible part centred. Example: height 100
                                    // gives yOffset 114 and a clip from y 64, 79 pixels tall.
                                    if(logoIndex == 1 && Ui.layout != 1 )
                                    {
                                        yOffset += (logo.getHeight() * 205/1000)/2;
                                        g.setClip(0, yOffset - logo.getHeight()/2, 208, logo.getHeight() * 795/1000);
                                    }
                                    g.drawImage(logo, 208/2, yOffset, Graphics.VCENTER | Graphics.HCENTER);
                                }
                                break;
                            }

                            case 5:
                                Ui.drawLoading(g, tick, tickLimit);
                                // Once the menu opens at load step 5, it is drawn over the loading
                                // bar each frame.
                                if(cutsceneDone)
                                {
                                    Ui.redraw = 1;
                                    Ui.draw(g);
                                }
                                break;

                            case 6:
                                try{
                                    World.paint(g);
                                }catch (Exception ex) {}
                                break;

                            case 7:
                                // The paused world is redrawn only when the UI asks for it, not on
                                // every frame.
                                if(Ui.redraw > 0)
                                {
                                    try
                                    {
                                        World.paint(g);
                                    }catch (Exception ex) {
                                    }
                                }
                                break;

                            case 8:
                                if(Ui.credits.isRunning())
                                    Ui.credits.paint(g);
                                break;

                        }

                        if (showFps)
                        {
                            g.setClip(0, 0, 208, 208);
                            g.setColor(0, 0, 0);
                            g.fillRect(0, 0, 48, 16);
                            g.setColor(255, 255, 255);
                            g.drawString(""+FPS+" fps", 0, 0, Graphics.TOP | Graphics.LEFT);
                        }

                        break;
                }
            }
        }
        catch(Exception e)
        {
        }
        finally
        {
            // A paint call that found painting already set must not clear it, or it would unlock
            // the call still drawing.
            if (doPaint)
                painting = false;
        }
    }


    public static void setState( int state )
    {

        Device.keys = 0;

        GameCanvas.state = state;
        switch (state)
        {
            case 1:
                painting = false;
                initialized = true;
                break;

            case 2:
                painting = false;
                Ui.redraw = 5;
                break;

            case 3:
                painting = false;

                World.repaintAll = true;
                // Pausing during play sets a request that run() turns into scene 7 after resume,
                // unless the game command is already 128. In that case command 128 is set again,
                // except when menu 10, 2 or 9 is open.
                if(scene == 6)
                {
                    if(Game.command != 128)
                    {
                        Ui.params[1] = 0;
                        Game.pauseRequested = true;
                        return;
                    }

                    if( Ui.menuId != 10 && Ui.menuId != 2 && Ui.menuId != 9)
                        Game.setCommand(128, -1, -1, -1);
                }

                break;
        }
    }


    public static void setScene(int scene)
    {

        // Every scene change drops current and held keys so that input does not carry across
        // scenes.
        Device.keys     = 0;
        Device.keysHeld = 0;

        GameCanvas.scene = scene;
        switch (scene)
        {

            case 0:
                // Scenes 0, 3 and 5 are loading scenes that differ only in mode and target scene:
                // 0 leads to 1, 3 to 4 and 5 to 6.
                tick = -2; mode = 2; tickLimit = 16; nextScene = 1;
                dirty = false;
                break;

            case 2:
                logoIndex = -1;
                logo = null;
                break;

            case 3:
                Ui.prepare();
                tick = -2; mode = 1; tickLimit = 16; nextScene = 4;

                Device.clearKeys();

                dirty = false;
                break;

            case 4:
                Ui.selection = -1;
                if(!Device.isMuted())
                    Game.restart(0);
                Ui.openMenu();
                break;

            case 5:
                Ui.prepare();
                tick = -2; mode = 3; doneFlag = 0; tickLimit = 16; nextScene = 6;
                cutsceneDone = false;
                menuReady = false;

                Device.clearKeys();

                dirty = false;
                break;

            case 6:
            {
                painting = false;
                // Same test run() uses for the overlay menu, without the kind 4 case; menu 5 gets
                // text 331 and the opponent id.
                if((Game.stage == 5 && Opponent.kind == 2) || (Opponent.kind == 3 && Opponent.stage == 7))
                {
                    Ui.params[2] = 331;
                    Ui.params[3] = Opponent.id;
                    Ui.showMenu(5);
                }
                break;
            }

            case 7:
            {
                // Stages other than 2, 3 and 5, with menu 11 not open, get menu 0. Otherwise menu
                // 3 opens, unless the opponent kind is 6 or 7, which gets menu 11.
                if(Game.stage != 3 && Game.stage != 2 && Game.stage != 5 && Ui.menuId != 11)
                {
                    if(Game.stage == 3)
                        Ui.showMenu(3);
                    else
                        Ui.showMenu(0);
                }
                else if(Opponent.kind != 6 && Opponent.kind != 7)
                    Ui.showMenu(3);
                else
                    Ui.showMenu(11);
                break;
            }

            case 8:
                Audio.play(1);
                Ui.credits.reset();
                break;
        }
    }

    public static void loadSounds()
    {
        // Names run snd0 to snd12; the count is passed along with the array.
        int snd_num = 13;
        String[] snd_files = new String[snd_num];
        for(int i = 0; i < snd_num; i++)
            snd_files[i] = "snd" + i;
        Device.loadSounds(snd_files, snd_num);
    }


    public static boolean isTickOver()
    {
        // True from two ticks past the last load step, so the finished bar shows for two frames
        // before the scene changes.
        if(tick >= tickLimit + 2)
            return true;
        return false;
    }
}
