/**
 * Plain record. The edges and radius are shorts, while the start position and speed are ints.
 */
final class HitBox
{
  short left;
  short top;
  short right;
  short bottom;
  short hitRadius;
  int startX;
  int startY;
  int speed;
  int kind;
  int requires;
  int mapId;
  int length;
  int scriptStart;
}
