/**
 * Keys of play, dialog and the in-game screens.
 */
final class KeyHandler
{
  /**
   * Play: the arrows walk, confirm swings (again to chain up to four swings), 1 uses the skill
   * of slot 0, the right softkey opens the game menu.
   */
  final void handleGameKey(int keyCode)
  {
    GameWorld world = Engine.world;
    PlayerState p = world.game.player;
    boolean free = (p.state == 3) || (p.state == 4);
    switch (keyCode) {
    case -1:
    case 50:
    case -2:
    case 56:
    case -3:
    case 52:
    case -4:
    case 54:
      if (free) {
        int[] codes = { -4, 54, -1, 50, -3, 52, -2, 56 };
        for (int i = 0; i < 8; i++) {
          if (codes[i] == keyCode)
            p.facing = (i >> 1) << 1;
        }
        p.state = 4;
        p.action = 6;
      }
      break;
    case -5:
    case 53:
      if (free) {
        p.state = 9;
        p.step = 1;
        p.maxStep = 1;
        p.animFrame = 0;
        p.target = Engine.startAction(world.heroSprite, 2, p.facing);
      } else if ((p.state == 9) && (p.maxStep < 4)) {
        p.maxStep++;
      }
      break;
    case 49:
      // The skill costs 10 MP and waits out its cooldown.
      if (free && (p.skillSlots[0].enabled != 0) && (world.bonusSet.cooldowns[0] == 0) && (p.mp >= 10)) {
        p.mp -= 10;
        p.state = 10;
        p.step = 1;
        p.animFrame = 0;
        world.battleInfo.chargeState = 1;
        Engine.loadSprite(106, world.atkBoost);
        p.target = Engine.startAction(world.atkBoost, 11, p.facing == 0 ? 0 : 4);
        world.battle.cooldownB = 0;
        GameLogic.setCooldown(0, 4);
        world.bonusSet.skillsUsed++;
      }
      break;
    case -7:
      if (free) {
        p.state = 3;
        world.cursor2.mode = -2;
        world.cursor2.frame = 0;
        world.cursor2.frameEnd = 6;
        world.cursor2.page = 0;
        world.game.scene = 32;
      }
      break;
    default:
      break;
    }
  }

  /**
   * The hero in state 7 keeps walking his path, action pixels a frame.
   */
  final void handleAction(int action)
  {
    Engine.monsterLogic.tickMonster(action);
  }

  /**
   * A script: confirm shows the lines being typed in full, then the next two lines, and after
   * the last ones lets the script go on.
   */
  final void handleDialogKey(int keyCode)
  {
    GameWorld world = Engine.world;
    DialoguePageState page = world.lineFont;
    if (((keyCode != -5) && (keyCode != 53)) || !world.talking)
      return;
    if (page.phase < 2) {
      page.phase = 2;
      page.chars = 0;
    } else if (page.line + 2 < page.lineCount) {
      page.line += 2;
      page.phase = 0;
      page.chars = 0;
    } else {
      world.paused = false;
      world.stageIndex++;
    }
  }

  final void handleMapKey(int keyCode)
  {
    // TODO [menus]
  }

  static void handleStatusKey(int keyCode)
  {
    // TODO [menus]
  }

  static void handleItemsKey(int keyCode)
  {
    // TODO [menus]
  }

  static void handleShopKey(int keyCode)
  {
    // TODO [menus]
  }

  static void handleSkillsKey(int keyCode)
  {
    // TODO [menus]
  }
}
