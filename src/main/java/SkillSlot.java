/**
 * One of the eight skill slots of the HUD: which skill, its kind (below 2 the hero's own, 2 a
 * shared one), level, experience and whether it is in use.
 */
final class SkillSlot
{
  int skillId;
  int kind;
  int level;
  int exp;
  int enabled;
}
