import javax.microedition.lcdui.Graphics;

/**
 * Draws text with the font resource.
 */
final class TextRenderer
{
  private static TextRenderer instance;

  static TextRenderer getInstance()
  {
    if (instance == null)
      instance = new TextRenderer();
    return instance;
  }

  final void loadFont(String path)
  {
    // TODO [title]
  }

  final void drawString(Graphics g, String text, int x, int y, int anchor)
  {
    g.drawString(text, x, y, anchor);
  }
}
