/**
 * A chosen bag entry: the slot screen's chosen slot, and each equipment entry (item, bag slot,
 * level and count).
 */
final class SelectionState
{
  int slot;
  int itemId;
  int level;
  int count;
}
