/**
 * A sprite loaded by Engine.loadSprite: its id, images, parts and animation frames, and for each
 * action and facing (action * 8 + facing) the packed place of its frames. reset() drops the
 * arrays to null and zeroes the counts and all 256 actions.
 */
final class SpriteSheet
{
  int id;
  int timer;
  SpriteImage[] images;
  int imageCount;
  AnimationFrame[] frames;
  int frameCount;
  SpritePart[] parts;
  int partCount;
  short[] actions = new short[256];

  public final void reset(int resetValue)
  {
    id = 0;
    timer = 0;
    images = null;
    imageCount = 0;
    frames = null;
    frameCount = 0;
    parts = null;
    partCount = 0;
    for (int i = 0; i < 256; i++)
      actions[i] = 0;
  }
}
