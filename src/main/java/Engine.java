import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared static helpers: the screen, the game parts, byte packing for the record stores, math,
 * time and drawing.
 */
final class Engine
{
  static Gblade midlet;
  static ScreenContext screen;
  static int screenWidth;
  static int screenHeight;
  static Font font;
  static Actor4[] actors = new Actor4[1600];
  static GameWorld world;
  static MonsterLogic monsterLogic;
  static ActorLogic actorLogic;
  static KeyHandler keyHandler;
  static GameLogic gameLogic;
  private static Random random = new Random();

  /**
   * Called once the canvas has built the parts, before the world is initialised.
   */
  static void initialize()
  {
    random.setSeed(now());
    screen.scale = 100;
  }

  static long now()
  {
    return System.currentTimeMillis();
  }

  /**
   * The music has started, so the pause prompt no longer holds it back.
   */
  static void onSoundStarted()
  {
  }

  // Big-endian byte packing, the layout of every record store file.
  static short readShort(byte[] data, int offset)
  {
    return (short)(((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF));
  }

  static void writeShort(byte[] data, int offset, int value)
  {
    data[offset] = (byte)(value >> 8);
    data[offset + 1] = (byte)value;
  }

  static int readInt(byte[] data, int offset)
  {
    return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
      | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
  }

  static void writeInt(byte[] data, int offset, int value)
  {
    data[offset] = (byte)(value >> 24);
    data[offset + 1] = (byte)(value >> 16);
    data[offset + 2] = (byte)(value >> 8);
    data[offset + 3] = (byte)value;
  }

  static boolean readBoolean(byte[] data, int offset)
  {
    return toBoolean(data[offset]);
  }

  static void writeBoolean(byte[] data, int offset, boolean value)
  {
    data[offset] = toByte(value);
  }

  static byte toByte(boolean value)
  {
    return (byte)(value ? 1 : 0);
  }

  static boolean toBoolean(byte value)
  {
    return value != 0;
  }

  static int abs(int value)
  {
    return value < 0 ? -value : value;
  }

  static int minOf(int a, int b)
  {
    return a < b ? a : b;
  }

  static int maxOf(int a, int b)
  {
    return a > b ? a : b;
  }

  static int distance(int x1, int y1, int x2, int y2)
  {
    int dx = x2 - x1;
    int dy = y2 - y1;
    return (int)Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * Angle in whole degrees, 0..359, from the first point to the second. The y axis points down,
   * so 90 is straight down and 270 straight up.
   */
  static int angleTo(int x1, int y1, int x2, int y2)
  {
    int dx = x2 - x1;
    int dy = y2 - y1;
    if ((dx == 0) && (dy == 0))
      return 0;
    // The angle within the first quadrant, found by the tangent of whole degrees.
    int ax = abs(dx);
    int ay = abs(dy);
    int deg = 0;
    if (ax == 0) {
      deg = 90;
    } else {
      double t = (double)ay / ax;
      while ((deg < 90) && (Math.tan(Math.toRadians(deg + 0.5)) < t))
        deg++;
    }
    if (dx < 0)
      deg = 180 - deg;
    if (dy < 0)
      deg = 360 - deg;
    return deg % 360;
  }

  static int stepX(int angle, int length)
  {
    return (int)Math.floor(Math.cos(Math.toRadians(angle)) * length + 0.5);
  }

  static int stepY(int angle, int length)
  {
    return (int)Math.floor(Math.sin(Math.toRadians(angle)) * length + 0.5);
  }

  /**
   * Facing for an angle: 0 right, 2 up, 4 left, 6 down.
   */
  static int facingFor(int angle, int type)
  {
    return toFacing(((angle + 45) % 360) / 90);
  }

  /**
   * Facing for a quarter turn 0..3 counted from the right, clockwise on screen (down is 1).
   */
  static int toFacing(int quarter)
  {
    int[] facings = { 0, 6, 4, 2 };
    return facings[(quarter & 3)];
  }

  static int randomBelow(int bound)
  {
    if (bound <= 0)
      return 0;
    return (random.nextInt() >>> 1) % bound;
  }

  /**
   * A whole number from low to high, both included.
   */
  static int randomRange(int low, int high)
  {
    if (high < low)
      return low;
    return low + randomBelow(high - low + 1);
  }

  static void fillArray(int[] array, int value, int count)
  {
    for (int i = 0; i < count; i++)
      array[i] = value;
  }

  static void setColor(int red, int green, int blue)
  {
    screen.graphics.setColor(red, green, blue);
  }

  static int rgb(int red, int green, int blue)
  {
    return ((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF);
  }

  /**
   * Fills with the colour given, leaving the current colour as it was.
   */
  static void fillRect(int x, int y, int width, int height, int color, Graphics g)
  {
    int old = g.getColor();
    g.setColor(color);
    g.fillRect(x, y, width, height);
    g.setColor(old);
  }

  static void drawRect(int x, int y, int width, int height, int red, int green, int blue, Graphics g)
  {
    int old = g.getColor();
    g.setColor(red, green, blue);
    g.drawRect(x, y, width, height);
    g.setColor(old);
  }

  /**
   * Text in the current colour. align 1 puts x at the left edge, 2 at the centre and 3 at the
   * right edge; y is the top. A null text draws nothing.
   */
  static void drawString(String text, int x, int y, int align, Graphics g)
  {
    if (text == null)
      return;
    int anchor = Graphics.TOP | (align == 2 ? Graphics.HCENTER : (align == 3 ? Graphics.RIGHT : Graphics.LEFT));
    TextRenderer.getInstance().drawString(g, text, x, y, anchor);
  }

  // Images and sprites.
  static Image loadImage(String name, int index)
  {
    return loadImageFile(new StringBuffer().append(name).append("_").append(index).append(".png").toString());
  }

  static Image loadImageFile(String file)
  {
    try {
      return Image.createImage(new StringBuffer().append("/res/").append(file).toString());
    }
    catch (IOException ex) {
      throw new RuntimeException(new StringBuffer().append("missing /res/").append(file).toString());
    }
  }

  static void drawImage(Image image, int x, int y, Graphics g)
  {
    g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
  }

  static void drawRegion(int x, int y, Image image, int srcX, int srcY, int width, int height, Graphics g)
  {
    // TODO [sprites]
  }

  static void drawRegionTransformed(int x, int y, Image image, int srcX, int srcY, int width, int height, int transform, int a, int b, int c, Graphics g)
  {
    // TODO [sprites]
  }

  static void drawStringFaded(String text, int x, int y, int align, int fade, Graphics g)
  {
    // TODO [sprites]
  }

  static void fillRectAlpha(int x, int y, int width, int height, int color, int alpha, Graphics g)
  {
    // TODO [sprites]
  }

  static void clearRect(int x, int y, int width, int height, int color, Graphics g)
  {
    // TODO [sprites]
  }

  static void drawWipe(int step, Graphics g)
  {
    // TODO [sprites]
  }

  static void drawWipeIn(int step, Graphics g)
  {
    // TODO [sprites]
  }

  static void loadSprite(int id, SceneState sprite)
  {
    // TODO [sprites]
  }

  static void releaseSprite(SceneState sprite)
  {
    // TODO [sprites]
  }

  static int frameIndex(int state)
  {
    // TODO [sprites]
    return 0;
  }

  static int frameTick(int state)
  {
    // TODO [sprites]
    return 0;
  }

  static int startAction(SceneState sprite, int action, int facing)
  {
    // TODO [sprites]
    return 0;
  }

  static int endFrame(SceneState sprite, int action, int facing)
  {
    // TODO [sprites]
    return 0;
  }

  static void drawSprite(SceneState sprite, int x, int y, int action, int facing, int frame, Graphics g)
  {
    // TODO [sprites]
  }

  static void drawSpritePart(SceneState sprite, int x, int y, int action, int frame, boolean flag, Graphics g)
  {
    // TODO [sprites]
  }

  static void drawFrame(SceneState sprite, int x, int y, int action, int facing, int frame, Graphics g)
  {
    // TODO [sprites]
  }

  static void drawPose(SceneState sprite, int x, int y, int action, int facing, boolean loop, Graphics g)
  {
    // TODO [sprites]
  }

  static void drawActorPose(SceneState sprite, int x, int y, int action, int facing, boolean loop, int weapon, Graphics g)
  {
    // TODO [sprites]
  }

  static int drawActorFrame(SceneState sprite, int x, int y, int action, int facing, int state, int weapon, Graphics g)
  {
    // TODO [sprites]
    return state;
  }

  static void drawOverlayPose(SceneState sprite, int x, int y, int action, int facing, boolean loop, Graphics g)
  {
    // TODO [sprites]
  }

  static int drawOverlayFrame(SceneState sprite, int x, int y, int action, int facing, int state, Graphics g)
  {
    // TODO [sprites]
    return state;
  }

  static int animateFrame(SceneState sprite, int x, int y, int action, int facing, int state, Graphics g)
  {
    // TODO [sprites]
    return state;
  }
}
