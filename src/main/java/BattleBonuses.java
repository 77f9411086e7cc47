/**
 * The battle bonuses: timed stat bonuses with their HUD icons, skill cooldowns, the buff count and
 * the run's tallies.
 */
final class BattleBonuses
{
  int duration;
  int[] timers = new int[6];
  int powerBonus;
  int powerBonusExtra;
  int guardBonus;
  int guardBonusExtra;
  int speedBonus;
  int speedBonusExtra;
  int rangeBonus;
  int rangeBonusExtra;
  int healBonus;
  int healBonusExtra;
  int manaBonus;
  int manaBonusExtra;
  int expBonus;
  int expBonusExtra;
  boolean superMode;
  int[] iconTypes = new int[5];
  int[] iconStates = new int[5];
  int[] iconPhases = new int[5];
  /**
   * The HUD dims the slot 0 icon by cooldowns[0] out of cooldownB plus cooldowns[0]; for example,
   * 10 left with cooldownB 30 covers 36 * 10 / 40 = 9 pixels.
   */
  int[] cooldowns = new int[8];
  int[] flash = new int[8];
  int cooldownCut;
  int buffCount;
  int[] buffIds = new int[4];

  int score;
  int bonus;
  int combo;
  int[] slotValues = new int[8];
  int[] slotCounts = new int[8];
  /**
   * Counted once for each blow of tryHitMonsters that strikes any monster, however many it
   * strikes.
   */
  int hits;
  int misses;
  int kills;
  /**
   * Adds each hit's damage after defence, at least 1 per hit.
   */
  int damageDealt;
  /**
   * Not counted while the hero's hurt timer runs.
   */
  int damageTaken;
  int healed;
  int potionsUsed;
  int skillsUsed;
  int[] skillCounts = new int[6];
  int[] questIds = new int[5];
  int[] questSteps = new int[5];
  int questCount;
  int[] eventMarks = new int[5];
  /**
   * Only walking moves that were not blocked.
   */
  int steps;
  int chestsOpened;
  int trapsHit;
  int deaths;
  int rescues;
  int secrets;
  int bossKills;
  int rank;
  boolean finished;
  boolean perfectRun;
  boolean rewarded;
}
