/**
 * A monster on the map: its type, position, stats, rewards, state machine and animation.
 */
final class Monster
{
  short type;
  short sprite;
  /**
   * The MonsterLogic state number: 0 keeps the monster at rest out of play, and 1 plays its fall
   * before the reward is paid.
   */
  short state;
  int x;
  int y;
  int homeX;
  int homeY;
  int destX;
  int destY;
  int angle;
  int facing;
  int speed;
  int height;
  int liftSpeed;
  int frame;
  int frameEnd;
  int step;
  int action;
  int timer;
  int delay;
  int attackTimer;
  int hitTimer;
  int stunTimer;
  int poisonTimer;
  int poisonDamage;
  int hp;
  int attack;
  int defense;
  int expReward;
  int goldReward;
  int loot;
  int flag;
  int buffFlag;
  int extra;
  String name;

  /**
   * Sets every field to resetValue and the name to null; type, sprite and state take it cast to
   * short, so a value beyond the short range keeps only its low 16 bits.
   */
  final void reset(int resetValue)
  {
    type = sprite = state = (short)resetValue;
    x = y = homeX = homeY = destX = destY = resetValue;
    angle = facing = speed = height = liftSpeed = frame = frameEnd = step = action = resetValue;
    timer = delay = attackTimer = hitTimer = stunTimer = poisonTimer = poisonDamage = resetValue;
    hp = attack = defense = expReward = goldReward = loot = flag = buffFlag = extra = resetValue;
    name = null;
  }
}
