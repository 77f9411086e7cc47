import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Draws text with the bitmap font resource, 12 px high. The resource holds a count, then for each
 * character in code order its code, its width and 12 rows of 16 bits, the leftmost pixel in the
 * top bit. Without the resource, or for a character it lacks, the device font is used.
 */
final class TextRenderer
{
  private static TextRenderer instance;
  private char[] codes;
  private byte[] widths;
  private short[] rows;

  static TextRenderer getInstance()
  {
    if (instance == null)
      instance = new TextRenderer();
    return instance;
  }

  final void loadFont(String path)
  {
    try {
      DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
      int count = in.readUnsignedShort();
      this.codes = new char[count];
      this.widths = new byte[count];
      this.rows = new short[count * 12];
      for (int i = 0; i < count; i++) {
        this.codes[i] = in.readChar();
        this.widths[i] = in.readByte();
        for (int j = 0; j < 12; j++)
          this.rows[i * 12 + j] = in.readShort();
      }
      in.close();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Draws in the current colour; the anchor is as for Graphics.drawString.
   */
  final void drawString(Graphics g, String text, int x, int y, int anchor)
  {
    if (this.codes == null) {
      g.drawString(text, x, y, anchor);
      return;
    }
    int width = 0;
    for (int i = 0; i < text.length(); i++)
      width += charWidth(g, text.charAt(i));
    if ((anchor & Graphics.HCENTER) != 0)
      x -= width / 2;
    else if ((anchor & Graphics.RIGHT) != 0)
      x -= width;
    if ((anchor & Graphics.BOTTOM) != 0)
      y -= 12;
    else if ((anchor & Graphics.BASELINE) != 0)
      y -= 10;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      int glyph = find(c);
      if (glyph < 0) {
        g.drawString(String.valueOf(c), x, y, Graphics.LEFT | Graphics.TOP);
      } else {
        // Each row is drawn as runs of set pixels.
        for (int j = 0; j < 12; j++) {
          int bits = this.rows[glyph * 12 + j] & 0xFFFF;
          int start = -1;
          for (int k = 0; k <= 16; k++) {
            boolean set = (k < 16) && ((bits & (0x8000 >>> k)) != 0);
            if (set && (start < 0)) {
              start = k;
            } else if (!set && (start >= 0)) {
              g.fillRect(x + start, y + j, k - start, 1);
              start = -1;
            }
          }
        }
      }
      x += charWidth(g, c);
    }
  }

  private int charWidth(Graphics g, char c)
  {
    int glyph = find(c);
    return glyph < 0 ? g.getFont().charWidth(c) : this.widths[glyph];
  }

  private int find(char c)
  {
    int low = 0;
    int high = this.codes.length - 1;
    while (low <= high) {
      int mid = (low + high) >>> 1;
      if (this.codes[mid] < c)
        low = mid + 1;
      else if (this.codes[mid] > c)
        high = mid - 1;
      else
        return mid;
    }
    return -1;
  }
}
