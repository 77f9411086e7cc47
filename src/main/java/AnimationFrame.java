/**
 * A frame of a sprite's action: the part it draws and the number of draws it lasts. SpriteSheet
 * stores these in its frames array.
 */
final class AnimationFrame
{
  byte part;
  short delay;
  int timestamp;
}
