/**
 * An item lying on the map, and its pickup timer.
 */
final class GroundItem
{
  int kind;
  int itemId;
  int x;
  int y;
  int timer;
}
