import javax.microedition.lcdui.Image;

/**
 * An image of a sprite.
 */
final class SceneObject
{
  Image image;
}
