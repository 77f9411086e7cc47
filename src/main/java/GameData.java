/**
 * The options record gblade_option.cfg: shorts, then three flags.
 */
final class GameData
{
  short volume;
  short vibration;
  short difficulty;
  short speed;
  short brightness;
  short showTips;
  short language;
  short controlMode;
  short lastSlot;
  short lastMenu;
  boolean autoSave;
  boolean skipIntro;
  boolean hasSaved;
}
