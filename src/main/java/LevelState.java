/**
 * The map being played: its id and width in tiles, the camera focus and its target, the locked
 * target monster and the regeneration clock.
 */
final class LevelState
{
  int mapId;
  int tilesPerRow;
  int curX;
  int curY;
  int targetX;
  int targetY;
  boolean useStart;
  int targetMob = -1;
  int regenTimer;
}
