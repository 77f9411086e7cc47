/**
 * How many events, monsters and NPCs the map holds, and the monsters kept for mobinfo.sav.
 */
final class Counts
{
  int eventCount;
  int mobCount;
  int npcCount;
  int savedMobs;
  int recordSize;
}
