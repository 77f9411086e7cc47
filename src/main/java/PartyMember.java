/**
 * A hero of the party: the slot screen's summary (level, heroType) and the member record of the
 * save (joined, the four equipment places).
 */
final class PartyMember
{
  int level;
  int heroType;
  int speedLevel;
  boolean joined;
  boolean[] hasItem = new boolean[4];
  int[] itemSlot = new int[4];
  boolean[] equipped = new boolean[4];

  final void reset(int resetValue)
  {
    level = heroType = speedLevel = resetValue;
    joined = false;
    for (int i = 0; i < 4; i++) {
      hasItem[i] = false;
      itemSlot[i] = resetValue;
      equipped[i] = false;
    }
  }
}
