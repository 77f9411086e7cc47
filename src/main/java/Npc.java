/**
 * A person on the map, or the companion (GameWorld.companion): id, position, path and animation.
 */
final class Npc
{
  int id;
  int x;
  int y;
  int homeX;
  int homeY;
  int angle;
  int state;
  int frame;
  int frameEnd;
  short pathId;
}
