import javax.microedition.lcdui.Graphics;

/**
 * The screen being drawn: the paint call's Graphics, the fixed size and centre, and the view
 * effects (scale in percent, the death fade and the fade counter of a respawn).
 */
final class ScreenContext
{
  Graphics graphics;
  int width;
  int height;
  int centerX;
  int centerY;
  int effectLevel;
  int scale;
  int fadeCounter;
}
