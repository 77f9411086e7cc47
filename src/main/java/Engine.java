import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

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
  static Actor[] actors = new Actor[1600];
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
   * The music has started: if the canvas was hidden meanwhile (the game is paused), it stops
   * again, to restart when the game resumes.
   */
  static void onSoundStarted()
  {
    if ((world != null) && !world.game.isShown())
      SoundManager.stop();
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

  /**
   * Draws part of an image; a region of no width or height draws nothing.
   */
  static void drawRegion(int x, int y, Image image, int srcX, int srcY, int width, int height, Graphics g)
  {
    drawRegionTransformed(x, y, image, srcX, srcY, width, height, 0, 0, 0, 0, g);
  }

  /**
   * As drawRegion; transform 1 mirrors the region left to right.
   */
  static void drawRegionTransformed(int x, int y, Image image, int srcX, int srcY, int width, int height, int transform, int a, int b, int c, Graphics g)
  {
    width = minOf(width, image.getWidth() - srcX);
    height = minOf(height, image.getHeight() - srcY);
    if ((width <= 0) || (height <= 0))
      return;
    g.drawRegion(image, srcX, srcY, width, height, transform == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, Graphics.LEFT | Graphics.TOP);
  }

  /**
   * Text in the current colour dimmed by fade, from 0 (full colour) to 32 (black).
   */
  static void drawStringFaded(String text, int x, int y, int align, int fade, Graphics g)
  {
    int old = g.getColor();
    int keep = 32 - minOf(32, abs(fade));
    g.setColor(((old >> 16 & 0xFF) * keep) >> 5, ((old >> 8 & 0xFF) * keep) >> 5, ((old & 0xFF) * keep) >> 5);
    drawString(text, x, y, align, g);
    g.setColor(old);
  }

  /**
   * Fills with a colour seen through, alpha 0 (clear) to 31 (solid).
   */
  static void fillRectAlpha(int x, int y, int width, int height, int color, int alpha, Graphics g)
  {
    int[] pixels = new int[width * height];
    int argb = (minOf(255, alpha << 3) << 24) | (color & 0xFFFFFF);
    for (int i = 0; i < pixels.length; i++)
      pixels[i] = argb;
    g.drawImage(Image.createRGBImage(pixels, width, height, true), x, y, Graphics.LEFT | Graphics.TOP);
  }

  /**
   * Black bars close in from the top and the bottom: step 0 leaves the screen open, 24 covers it.
   */
  static void drawWipe(int step, Graphics g)
  {
    int bar = ((screenHeight >> 1) * maxOf(0, minOf(24, step))) / 24;
    fillRect(0, 0, screenWidth, bar, 0, g);
    fillRect(0, screenHeight - bar, screenWidth, bar, 0, g);
  }

  /**
   * The wipe run backwards: step 0 covers the screen, 24 leaves it open.
   */
  static void drawWipeIn(int step, Graphics g)
  {
    drawWipe(24 - step, g);
  }

  /**
   * Loads sprite id from /res/spr/<id>.txt into the resource. The file's lines are
   * "image FILE" (the images, in order), "part IMAGE X Y W H DX DY" (a region and where its top
   * left lies from the drawing point) and "action ACTION FACING PART:DELAY ..." (the frames of an
   * action, FACING 0..7 or * for all; DELAY is the number of draws a frame lasts).
   */
  static void loadSprite(int id, SpriteSheet sprite)
  {
    String[][] rows = readTable(new StringBuffer().append("/res/spr/").append(id).append(".txt").toString());
    sprite.reset(0);
    sprite.id = id;
    sprite.images = new SpriteImage[4];
    sprite.parts = new SpritePart[64];
    sprite.frames = new AnimationFrame[256];
    for (int row = 0; row < rows.length; row++) {
      String[] words = rows[row];
      if (words[0].equals("image")) {
        SpriteImage image = new SpriteImage();
        image.image = loadImageFile(words[1]);
        sprite.images[sprite.imageCount++] = image;
      } else if (words[0].equals("part")) {
        SpritePart part = new SpritePart();
        part.image = Integer.parseInt(words[1]);
        part.x = Integer.parseInt(words[2]);
        part.y = Integer.parseInt(words[3]);
        part.width = Integer.parseInt(words[4]);
        part.height = Integer.parseInt(words[5]);
        part.offsetX = Integer.parseInt(words[6]);
        part.offsetY = Integer.parseInt(words[7]);
        sprite.parts[sprite.partCount++] = part;
      } else if (words[0].equals("action")) {
        // The action's frames are stored from frameCount on; the entry of each facing packs the
        // first frame (high bits) and the frame count (low 6 bits).
        int first = sprite.frameCount;
        for (int i = 3; i < words.length; i++) {
          AnimationFrame frame = new AnimationFrame();
          int colon = words[i].indexOf(':');
          frame.part = (byte)Integer.parseInt(words[i].substring(0, colon));
          frame.delay = (short)Integer.parseInt(words[i].substring(colon + 1));
          sprite.frames[sprite.frameCount++] = frame;
        }
        int action = Integer.parseInt(words[1]);
        short packed = (short)((first << 6) | (sprite.frameCount - first));
        for (int facing = 0; facing < 8; facing++) {
          if (words[2].equals("*") || (Integer.parseInt(words[2]) == facing))
            sprite.actions[(action << 3) + facing] = packed;
        }
      }
    }
  }

  /**
   * Drops the sprite's images and frames; imageCount 0 marks it as not loaded.
   */
  static void releaseSprite(SpriteSheet sprite)
  {
    sprite.reset(0);
  }

  // A packed animation state holds the frame index in its low 16 bits and the draws spent on
  // that frame above them.
  static int frameIndex(int state)
  {
    return state & 0xFFFF;
  }

  static int frameTick(int state)
  {
    return state >>> 16;
  }

  /**
   * The end frame of an action: its frame count, the index a played-out state stops at.
   */
  static int actionLength(SpriteSheet sprite, int action, int facing)
  {
    return sprite.actions[(action << 3) + (facing & 7)] & 0x3F;
  }

  /**
   * The frame at an index of an action.
   */
  private static AnimationFrame frameOf(SpriteSheet sprite, int action, int facing, int index)
  {
    return sprite.frames[(sprite.actions[(action << 3) + (facing & 7)] >> 6) + index];
  }

  /**
   * Draws one frame of an action; past the last frame the last one is drawn.
   */
  static void drawSprite(SpriteSheet sprite, int x, int y, int action, int facing, int frame, Graphics g)
  {
    int count = actionLength(sprite, action, facing);
    if (count == 0)
      return;
    AnimationFrame shown = frameOf(sprite, action, facing, minOf(frameIndex(frame), count - 1));
    SpritePart part = sprite.parts[shown.part];
    drawRegion(x + part.offsetX, y + part.offsetY, sprite.images[part.image].image, part.x, part.y, part.width, part.height, g);
  }

  /**
   * Draws an action's pose: looping with the game's frame clock, or its first frame.
   */
  static void drawPose(SpriteSheet sprite, int x, int y, int action, int facing, boolean loop, Graphics g)
  {
    int frame = 0;
    int count = actionLength(sprite, action, facing);
    if (loop && (count > 0)) {
      int total = 0;
      for (int i = 0; i < count; i++)
        total += maxOf(1, frameOf(sprite, action, facing, i).delay);
      int time = (int)(world.game.tickCount % total);
      while (time >= maxOf(1, frameOf(sprite, action, facing, frame).delay)) {
        time -= maxOf(1, frameOf(sprite, action, facing, frame).delay);
        frame++;
      }
    }
    drawSprite(sprite, x, y, action, facing, frame, g);
  }

  /**
   * The pose with the weapon layer, the action weapon of the same sprite, drawn over it.
   */
  static void drawActorPose(SpriteSheet sprite, int x, int y, int action, int facing, boolean loop, int weapon, Graphics g)
  {
    drawPose(sprite, x, y, action, facing, loop, g);
    if (weapon > 0)
      drawPose(sprite, x, y, weapon, facing, loop, g);
  }

  /**
   * animateFrame with the weapon layer drawn over the body at the same frame.
   */
  static int drawActorFrame(SpriteSheet sprite, int x, int y, int action, int facing, int state, int weapon, Graphics g)
  {
    int next = animateFrame(sprite, x, y, action, facing, state, g);
    if (weapon > 0)
      drawSprite(sprite, x, y, weapon, facing, state, g);
    return next;
  }

  /**
   * Draws the state's frame and returns the state one draw later: after a frame's delay the
   * index moves on, and it stops at the action's end frame.
   */
  static int animateFrame(SpriteSheet sprite, int x, int y, int action, int facing, int state, Graphics g)
  {
    drawSprite(sprite, x, y, action, facing, state, g);
    int count = actionLength(sprite, action, facing);
    int index = frameIndex(state);
    if (index >= count)
      return count;
    int tick = frameTick(state) + 1;
    if (tick >= frameOf(sprite, action, facing, index).delay) {
      index++;
      tick = 0;
    }
    return (tick << 16) | index;
  }

  /**
   * The rows of a data file, each split into its words; blank lines and lines starting with #
   * are left out.
   */
  static String[][] readTable(String path)
  {
    String[] lines = split(readText(path), '\n');
    Vector rows = new Vector();
    for (int i = 0; i < lines.length; i++) {
      String[] words = split(lines[i].trim(), ' ');
      if ((words.length > 0) && !words[0].startsWith("#"))
        rows.addElement(words);
    }
    String[][] result = new String[rows.size()][];
    rows.copyInto(result);
    return result;
  }

  private static String readText(String path)
  {
    try {
      InputStream in = Engine.class.getResourceAsStream(path);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int n;
      while ((n = in.read(buffer)) > 0)
        out.write(buffer, 0, n);
      in.close();
      return new String(out.toByteArray(), "UTF-8");
    }
    catch (Exception ex) {
      throw new RuntimeException(new StringBuffer().append("missing ").append(path).toString());
    }
  }

  /**
   * The non-empty pieces of text between the separators.
   */
  private static String[] split(String line, char separator)
  {
    Vector words = new Vector();
    int pos = 0;
    while (pos < line.length()) {
      int end = line.indexOf(separator, pos);
      if (end < 0)
        end = line.length();
      if (end > pos)
        words.addElement(line.substring(pos, end));
      pos = end + 1;
    }
    String[] result = new String[words.size()];
    words.copyInto(result);
    return result;
  }
}
