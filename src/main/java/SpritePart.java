/**
 * A part of a sprite: a region of one of its images and where the region's top left lies from
 * the drawing point.
 */
final class SpritePart
{
  int image;
  int x;
  int y;
  int width;
  int height;
  int offsetX;
  int offsetY;
}
