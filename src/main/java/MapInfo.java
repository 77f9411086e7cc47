/**
 * The loaded map's id, the scroll offset of its backdrop and the ticks a key is held.
 */
final class MapInfo
{
  int mapId;
  int scrollOffset;
  int holdTicks;
}
