/**
 * A monster kept for the mobinfo.sav record when the map is left.
 */
final class SavedMob
{
  short typeId;
  short state;
  short sprite;
  int homeX;
  int homeY;
  int x;
  int y;
  int facing;
  int attackTimer;
  int extra;
}
