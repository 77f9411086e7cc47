/**
 * The map to change to, the hit mode of the next damage and the action bar's selection and timer.
 */
final class ActionBar
{
  int mapId;
  int hitMode;
  int selection;
  int timer;
}
