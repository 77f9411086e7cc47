/**
 * The monsters' state machine, one state a call: 0 gone, 1 falling dead, 2 chasing, 3 standing,
 * 4 walking to a destination, 5 backing off, 7 walking a path, 8 closing in to strike, 9 striking, 15
 * hurt, 16 knocked back, 17 and 18 stunned, 19 entering, 21 fleeing, 22 recovering.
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
    GameWorld world = Engine.world;
    Monster mob = world.monsters[index];
    int dist = Engine.distance(mob.x, mob.y, game.player.posX, game.player.posY);
    switch (mob.state) {
    case 0:
      idle(index);
      break;
    case 1:
      // The reward is paid when the fall has played out.
      if (Engine.frameIndex(mob.frame) >= mob.frameEnd) {
        game.player.exp += mob.expReward;
        game.player.gold += mob.goldReward;
        world.bonusSet.kills++;
        world.dropLoot(index);
        mob.state = 0;
      }
      break;
    case 2:
      chase(index, 120);
      break;
    case 3:
      face(mob, game.player.posX, game.player.posY);
      if (dist < 100) {
        mob.state = 2;
      } else if (mob.timer == 0) {
        world.wander(index);
        mob.state = 4;
        mob.timer = 40;
      }
      break;
    case 4:
      patrol(index);
      break;
    case 5:
      retreat(index);
      break;
    case 7:
      walkMobPath(index, 8);
      break;
    case 8:
      attackNear(index, 30);
      break;
    case 9:
      // The blow lands on tick 0 of frame 3; the monster then recovers.
      if ((Engine.frameIndex(mob.frame) == 3) && (Engine.frameTick(mob.frame) == 0)) {
        world.areaAttack(index, mob.x - 36, mob.y - 30, mob.x + 36, mob.y + 30);
      }
      if (Engine.frameIndex(mob.frame) >= mob.frameEnd) {
        mob.state = 22;
        mob.delay = Engine.randomRange(8, 16);
      }
      break;
    case 15:
      if (Engine.frameIndex(mob.frame) >= Engine.actionLength(world.mobSprites[mob.type], 15, mob.facing))
        mob.state = 2;
      break;
    case 16:
      knockback(index);
      break;
    case 17:
    case 18:
      if (--mob.stunTimer <= 0)
        mob.state = 2;
      break;
    case 19:
      fall(index);
      break;
    case 21:
      flee(index, 120);
      break;
    case 22:
      recover(index);
      break;
    default:
      break;
    }
  }

  private static void face(Monster mob, int x, int y)
  {
    mob.angle = Engine.angleTo(mob.x, mob.y, x, y);
    mob.facing = Engine.facingFor(mob.angle, mob.type);
  }

  /**
   * A monster out of play keeps its animation at rest.
   */
  static void idle(int index)
  {
    Engine.world.monsters[index].frame = 0;
  }

  /**
   * Walks to the destination; the hero coming near is noticed.
   */
  final void patrol(int index)
  {
    Monster mob = Engine.world.monsters[index];
    if (Engine.distance(mob.x, mob.y, game.player.posX, game.player.posY) < 100) {
      mob.state = 2;
      return;
    }
    face(mob, mob.destX, mob.destY);
    Engine.world.moveMob(index, mob.speed);
    if ((Engine.distance(mob.x, mob.y, mob.destX, mob.destY) <= mob.speed) || (mob.timer == 0)) {
      mob.state = 3;
      mob.timer = 30;
    }
  }

  /**
   * Runs at the hero; close enough it strikes, beyond range it gives up.
   */
  final void chase(int index, int range)
  {
    Monster mob = Engine.world.monsters[index];
    int dist = Engine.distance(mob.x, mob.y, game.player.posX, game.player.posY);
    face(mob, game.player.posX, game.player.posY);
    if (dist > range) {
      mob.state = 3;
      mob.timer = 30;
    } else if (dist < 30) {
      mob.state = 8;
    } else {
      Engine.world.moveMob(index, mob.speed);
    }
  }

  /**
   * Backs away from the hero while its timer runs, then chases again.
   */
  final void retreat(int index)
  {
    Monster mob = Engine.world.monsters[index];
    face(mob, game.player.posX, game.player.posY);
    Engine.world.moveMob(index, -mob.speed);
    if (mob.timer == 0)
      mob.state = 2;
  }

  /**
   * Walks the monster step pixels along its path (state 7); at the end it stands.
   */
  static void walkMobPath(int index, int step)
  {
    Monster mob = Engine.world.monsters[index];
    int[] pos = { mob.x, mob.y, 0 };
    if (walk(34 + index, pos, step)) {
      mob.x = pos[0];
      mob.y = pos[1];
      mob.angle = pos[2];
      mob.facing = Engine.facingFor(pos[2], mob.type);
    } else {
      mob.state = 3;
      mob.timer = 20;
    }
  }

  /**
   * Within range it starts its blow (action 3), else it closes in.
   */
  final void attackNear(int index, int range)
  {
    Monster mob = Engine.world.monsters[index];
    face(mob, game.player.posX, game.player.posY);
    if (Engine.distance(mob.x, mob.y, game.player.posX, game.player.posY) <= range) {
      mob.state = 9;
      mob.action = 3;
      mob.frame = 0;
      mob.frameEnd = Engine.actionLength(Engine.world.mobSprites[mob.type], 3, mob.facing);
    } else {
      mob.state = 2;
    }
  }

  /**
   * Pushed back from the hero while its timer runs, then back to the chase.
   */
  final void knockback(int index)
  {
    Monster mob = Engine.world.monsters[index];
    Engine.world.moveMob(index, 6);
    if (mob.timer == 0) {
      mob.state = 2;
      mob.frame = 0;
    }
  }

  /**
   * Plays the entrance, then stands.
   */
  static void fall(int index)
  {
    Monster mob = Engine.world.monsters[index];
    if (Engine.frameIndex(mob.frame) >= mob.frameEnd) {
      mob.state = 3;
      mob.frame = 0;
    }
  }

  /**
   * Runs from the hero until range away.
   */
  final void flee(int index, int range)
  {
    Monster mob = Engine.world.monsters[index];
    face(mob, game.player.posX, game.player.posY);
    Engine.world.moveMob(index, -mob.speed);
    if (Engine.distance(mob.x, mob.y, game.player.posX, game.player.posY) >= range)
      mob.state = 3;
  }

  /**
   * Waits out its delay after a blow, then chases.
   */
  static void recover(int index)
  {
    Monster mob = Engine.world.monsters[index];
    if (--mob.delay <= 0) {
      mob.state = 2;
      mob.action = 0;
      mob.frame = 0;
    }
  }

  /**
   * Walks the hero step pixels along his path (state 7); at the end he stands.
   */
  final void walkHeroPath(int step)
  {
    PlayerState p = game.player;
    int[] pos = { p.posX, p.posY, 0 };
    if (walk(0, pos, step)) {
      p.posX = pos[0];
      p.posY = pos[1];
      p.facing = Engine.facingFor(pos[2], 0);
    } else {
      p.state = 3;
    }
  }

  /**
   * One step of a walk along path: pos (x, y) moves step pixels toward the path's next tile, and
   * pos[2] takes the heading. Returns false once the path is walked.
   */
  private static boolean walk(int path, int[] pos, int step)
  {
    GameWorld world = Engine.world;
    int length = world.walkPaths.pathLength[path];
    if (length <= 0) {
      world.walkPaths.pathActive[path] = false;
      return false;
    }
    int node = world.walkPaths.pathNodes[path][length - 1];
    int x = ((node % world.mapWidth) << 4) + 8;
    int y = ((node / world.mapWidth) << 4) + 14;
    pos[2] = Engine.angleTo(pos[0], pos[1], x, y);
    if (Engine.distance(pos[0], pos[1], x, y) <= step) {
      pos[0] = x;
      pos[1] = y;
      world.walkPaths.pathLength[path] = length - 1;
    } else {
      pos[0] += Engine.stepX(pos[2], step);
      pos[1] += Engine.stepY(pos[2], step);
    }
    return true;
  }
}
