/**
 * Plain field holder with no methods: twelve short values, three ints and a name string.
 */
final class CharacterStats
{
  short hp;
  short maxHp;
  short attack;
  short defense;
  short speed;
  short exp;
  short level;
  short gold;
  short mp;
  short maxMp;
  short luck;
  int timeLeft;
  int score;
  String name;
  int kind;
  short spriteId;
}
