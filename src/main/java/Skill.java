/**
 * A skill: the player's learned level in the skill tree, or a row of the shared skill table.
 */
final class Skill
{
  int level;
  int learned;
  int iconIndex;
  String name;
}
