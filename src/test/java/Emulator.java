import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts the game once in the headless emulator, with an in-memory record store, and hands the
 * canvas it built to the tests.
 */
final class Emulator
{
  private static GameCanvas canvas;

  static synchronized GameCanvas start() throws Exception
  {
    if (canvas == null) {
      org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Gblade" });
      for (int i = 0; (i < 200) && ((Engine.world == null) || (Engine.world.game == null)); i++)
        Thread.sleep(50);
      canvas = Engine.world.game;
    }
    return canvas;
  }

  /**
   * Paints one frame into an off-screen image, as the loop's repaint would.
   */
  static Image paint(GameCanvas game)
  {
    Image image = Image.createImage(240, 320);
    Graphics g = image.getGraphics();
    synchronized (game) {
      game.paint(g);
    }
    return image;
  }
}
