/**
 * reset() drops the arrays to null and zeroes the counts and all 256 flags.
 */
final class SceneState
{
  int mode;
  int timer;
  SceneObject[] objects;
  int objectCount;
  TimedEvent[] bullets;
  int bulletCount;
  Enemy[] enemies;
  int enemyCount;
  short[] flags = new short[256];

  public final void reset(int resetValue)
  {
    mode = 0;
    timer = 0;
    objects = null;
    objectCount = 0;
    bullets = null;
    bulletCount = 0;
    enemies = null;
    enemyCount = 0;
    for (int i = 0; i < 256; i++)
      flags[i] = 0;
  }
}
