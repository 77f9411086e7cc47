/**
 * The monsters' state machine, one state a call.
 */
final class MonsterLogic
{
  GameCanvas game;

  MonsterLogic(GameCanvas game)
  {
    this.game = game;
  }

  final void update(int index)
  {
    // TODO [play]
  }

  static void idle(int index)
  {
    // TODO [play]
  }

  final void patrol(int index)
  {
    // TODO [play]
  }

  final void chase(int index, int range)
  {
    // TODO [play]
  }

  final void retreat(int index)
  {
    // TODO [play]
  }

  static void castMonster(int index, int time)
  {
    // TODO [play]
  }

  final void attackNear(int index, int range)
  {
    // TODO [play]
  }

  final void knockback(int index)
  {
    // TODO [play]
  }

  static void fall(int index)
  {
    // TODO [play]
  }

  final void flee(int index, int range)
  {
    // TODO [play]
  }

  static void recover(int index)
  {
    // TODO [play]
  }

  final void tickMonster(int time)
  {
    // TODO [play]
  }
}
