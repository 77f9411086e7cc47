import javax.microedition.lcdui.Image;

/**
 * An image of a sprite.
 */
final class SpriteImage
{
  Image image;
}
