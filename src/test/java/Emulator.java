import javax.microedition.lcdui.Display;

/**
 * Starts the game once in the headless emulator, with an in-memory record store. Each test takes
 * a fresh canvas, made current so the emulator paints it, and presses keys on the emulator's
 * event thread, as a player would.
 */
final class Emulator
{
  private static boolean started;

  static synchronized GameCanvas start() throws Exception
  {
    if (!started) {
      org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Gblade" });
      for (int i = 0; (i < 200) && ((Engine.world == null) || (Engine.world.game == null)); i++)
        Thread.sleep(50);
      started = true;
    }
    return Engine.world.game;
  }

  /**
   * A new canvas, as the MIDlet builds it, shown and painted.
   */
  static GameCanvas fresh() throws Exception
  {
    start();
    // The canvas shown so far is paused, so its paint leaves the shared world alone.
    final GameCanvas old = Engine.world.game;
    for (int i = 0; (i < 100) && (old.scene == 41); i++)
      Thread.sleep(10);
    serially(() -> old.hideNotify());
    GameCanvas game = new GameCanvas(Engine.midlet);
    Display.getDisplay(Engine.midlet).setCurrent(game);
    frames(game, 2);
    return game;
  }

  /**
   * Waits until the emulator has painted the canvas n more times.
   */
  static void frames(GameCanvas game, int n) throws Exception
  {
    long until = game.tickCount + n;
    for (int i = 0; (i < 400) && (game.tickCount < until); i++)
      Thread.sleep(10);
  }

  /**
   * Runs the action on the event thread, between two paints, and waits for it.
   */
  static void serially(final Runnable action) throws Exception
  {
    final boolean[] done = new boolean[1];
    Display.getDisplay(Engine.midlet).callSerially(new Runnable() {
      public void run()
      {
        action.run();
        done[0] = true;
      }
    });
    for (int j = 0; (j < 400) && !done[0]; j++)
      Thread.sleep(5);
  }

  /**
   * Presses and releases each key on the event thread, letting two frames pass after each.
   */
  static void press(final GameCanvas game, int[] keys) throws Exception
  {
    for (int i = 0; i < keys.length; i++) {
      final int key = keys[i];
      serially(() -> { game.keyPressed(key); game.keyReleased(key); });
      frames(game, 2);
    }
  }

  /**
   * Holds a key down for n frames.
   */
  static void hold(final GameCanvas game, final int key, int n) throws Exception
  {
    serially(() -> game.keyPressed(key));
    frames(game, n);
    serially(() -> game.keyReleased(key));
    frames(game, 1);
  }

  /**
   * Removes a record store, if there is one.
   */
  static void forget(String name)
  {
    if (ConfirmDialog.recordExists(name))
      ConfirmDialog.delete(name);
  }

  /**
   * A fresh canvas in play on map 1002, after a new game on slot 2 (the opening level-ups done,
   * the opening event skipped).
   */
  static GameCanvas play() throws Exception
  {
    start();
    forget("hero2.sav");
    GameCanvas game = fresh();
    frames(game, 6);
    press(game, new int[] { -7, -5, -5, -1, -5 });
    // The opening event is taken as seen.
    game.player.eventDone[2] = true;
    press(game, new int[] { 35 });
    for (int i = 0; (i < 100) && ((game.scene != 25) || (game.player.exp >= game.player.nextExp)); i++)
      frames(game, 1);
    return game;
  }
}
