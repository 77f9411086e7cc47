/**
 * An item lying on the map, and its pickup timer.
 */
final class Item2
{
  int kind;
  int itemId;
  int x;
  int y;
  int timer;
}
