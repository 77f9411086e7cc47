import javax.microedition.lcdui.Canvas;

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
    case Canvas.KEY_NUM2:
    case -2:
    case Canvas.KEY_NUM8:
    case -3:
    case Canvas.KEY_NUM4:
    case -4:
    case Canvas.KEY_NUM6:
      if (free) {
        // Left, right, up and down face 4, 0, 2 and 6.
        int move = move(keyCode);
        p.facing = (move == -1) ? 4 : ((move == 1) ? 0 : ((move == -2) ? 2 : 6));
        p.state = 4;
        p.action = 6;
      }
      break;
    case -5:
    case Canvas.KEY_NUM5:
      // Next to the villager of the map's first NPC place, confirm opens the shop.
      if (free && (world.counts.npcCount > 0) && (world.npcs[0].state != 0)
          && (Engine.distance(p.posX, p.posY, world.npcs[0].x, world.npcs[0].y) < 30)) {
        p.state = 3;
        world.game.menu.selection = 0;
        world.game.scene = 26;
      } else if (free) {
        p.state = 9;
        p.step = 1;
        p.maxStep = 1;
        p.animFrame = 0;
        p.frameEnd = Engine.actionLength(world.heroSprite, 2, p.facing);
      } else if ((p.state == 9) && (p.maxStep < 4)) {
        p.maxStep++;
      }
      break;
    case Canvas.KEY_NUM1:
      // The skill costs 10 MP and waits out its cooldown.
      if (free && (p.skillSlots[0].enabled != 0) && (world.bonusSet.cooldowns[0] == 0) && (p.mp >= 10)) {
        p.mp -= 10;
        p.state = 10;
        p.step = 1;
        p.animFrame = 0;
        world.battleInfo.chargeState = 1;
        Engine.loadSprite(106, world.skillChargeSprite);
        p.frameEnd = Engine.actionLength(world.skillChargeSprite, 11, p.facing == 0 ? 0 : 4);
        world.battle.cooldownB = 0;
        GameLogic.setCooldown(0, 4);
        world.bonusSet.skillsUsed++;
      }
      break;
    case -7:
      if (free) {
        p.state = 3;
        if (world.menuFrameSprite.imageCount == 0)
          Engine.loadSprite(11, world.menuFrameSprite);
        world.gameMenu.mode = -2;
        world.gameMenu.frame = 0;
        world.gameMenu.frameEnd = 6;
        world.gameMenu.page = 0;
        world.game.scene = 32;
      }
      break;
    default:
      break;
    }
  }

  /**
   * The hero in state 7 keeps walking his path, step pixels a frame.
   */
  final void walkPath(int step)
  {
    Engine.monsterLogic.walkHeroPath(step);
  }

  /**
   * A script: confirm shows the lines being typed in full, then the next two lines, and after
   * the last ones lets the script go on.
   */
  final void handleDialogKey(int keyCode)
  {
    GameWorld world = Engine.world;
    DialoguePageState page = world.dialogPage;
    if (((keyCode != -5) && (keyCode != Canvas.KEY_NUM5)) || !world.talking)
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
      world.stepIndex++;
    }
  }

  /**
   * The game menu: left and right turn the pages, up and down choose on the main list, confirm
   * opens the choice, the right softkey goes back to play.
   */
  final void handleGameMenuKey(int keyCode)
  {
    GameWorld world = Engine.world;
    Cursor menu = world.gameMenu;
    if (menu.mode != -1)
      return;
    int move = move(keyCode);
    if ((move == -1) || (move == 1)) {
      menu.page = (menu.page + move + 3) % 3;
    } else if ((menu.page == 2) && ((move == -2) || (move == 2))) {
      menu.step = (menu.step + move / 2 + GameWorld.MENU.length) % GameWorld.MENU.length;
    } else if (keyCode == -7) {
      menu.mode = -2;
      world.game.scene = 25;
    } else if ((move == 5) && (menu.page == 2)) {
      world.game.menu.selection = 0;
      world.game.menu.tab = 0;
      world.systemMenu.cursor = 0;
      world.systemMenu.mode = 0;
      int[] scenes = { 0, 2, 27, 1, 1 };
      if (menu.step < 5) {
        world.game.scene = scenes[menu.step];
        world.systemMenu.page = (menu.step == 4) ? 3 : 1;
        world.systemMenu.mode = (menu.step == 4) ? 1 : 0;
      } else {
        menu.mode = -2;
        world.game.openTitleMenu();
      }
    }
  }

  /**
   * A key as a move: -1 left, 1 right, -2 up, 2 down, 5 confirm, 0 anything else.
   */
  static int move(int keyCode)
  {
    int[] codes = { -3, Canvas.KEY_NUM4, -4, Canvas.KEY_NUM6, -1, Canvas.KEY_NUM2, -2, Canvas.KEY_NUM8, -5, Canvas.KEY_NUM5 };
    int[] moves = { -1, -1, 1, 1, -2, -2, 2, 2, 5, 5 };
    for (int i = 0; i < codes.length; i++) {
      if (codes[i] == keyCode)
        return moves[i];
    }
    return 0;
  }

  /**
   * A list's cursor moved up or down, wrapping within count rows.
   */
  private static void scroll(int move, int count)
  {
    Cursor menu = Engine.world.game.menu;
    if ((move == -2) || (move == 2))
      menu.selection = (menu.selection + move / 2 + count) % count;
  }

  /**
   * Status: up and down choose a stat, confirm spends a stat point on it.
   */
  static void handleStatusKey(int keyCode)
  {
    GameWorld world = Engine.world;
    PlayerState p = world.game.player;
    int move = move(keyCode);
    scroll(move, 5);
    if (keyCode == -7) {
      world.game.scene = 32;
    } else if ((move == 5) && (p.statPoints > 0)) {
      p.statPoints--;
      switch (world.game.menu.selection) {
      case 0:
        p.strength++;
        break;
      case 1:
        p.agility++;
        break;
      case 2:
        p.vitality++;
        break;
      case 3:
        p.intelligence++;
        break;
      default:
        p.spirit++;
        break;
      }
      world.refreshStats();
    }
  }

  /**
   * Items: up and down choose a slot, left and right a bag; confirm drinks a potion or wears a
   * piece of gear in its place (by its category).
   */
  static void handleItemsKey(int keyCode)
  {
    GameWorld world = Engine.world;
    PlayerState p = world.game.player;
    Cursor menu = world.game.menu;
    int move = move(keyCode);
    scroll(move, 24);
    if ((move == -1) || (move == 1)) {
      menu.tab = (menu.tab + move + p.bagCount) % p.bagCount;
    } else if (keyCode == -7) {
      world.game.scene = 32;
    } else if ((move == 5) && (p.bags[menu.tab].amounts[menu.selection] > 0)) {
      EntityTable bag = p.bags[menu.tab];
      int k = menu.selection;
      Item item = world.items[bag.itemIds[k]];
      if (item.category >= 6) {
        if (item.category == 6)
          p.hp = Engine.minOf(p.maxHp, p.hp + item.power);
        else
          p.mp = Engine.minOf(p.maxMp, p.mp + item.power);
        if (--bag.amounts[k] == 0)
          bag.used--;
      } else if (item.category >= 2) {
        SelectionState worn = p.equipment[item.category];
        worn.itemId = bag.itemIds[k];
        worn.slot = menu.tab * 24 + k;
        worn.level = bag.enchants[k];
        worn.count = 1;
        p.members[0].equipped[item.category - 2] = true;
        world.refreshStats();
      }
    }
  }

  /**
   * Shop: up and down choose, confirm buys when the gold is there and a bag has room.
   */
  static void handleShopKey(int keyCode)
  {
    GameWorld world = Engine.world;
    PlayerState p = world.game.player;
    int move = move(keyCode);
    scroll(move, GameWorld.SHOP.length);
    if (keyCode == -7) {
      world.game.scene = 25;
    } else if (move == 5) {
      int id = GameWorld.SHOP[world.game.menu.selection];
      world.battle.messageTimer = 30;
      if (p.gold < world.items[id].price) {
        world.battle.message = "金币不足";
      } else if (GameLogic.addItem(id, 1)) {
        p.gold -= world.items[id].price;
        world.battle.message = "购买成功";
      } else {
        world.battle.message = "背包已满";
      }
    }
  }

  /**
   * Skills: up and down choose, confirm learns or raises the skill with a skill point, right
   * puts a learned skill in slot 0, the one the 1 key uses.
   */
  static void handleSkillsKey(int keyCode)
  {
    GameWorld world = Engine.world;
    PlayerState p = world.game.player;
    int move = move(keyCode);
    scroll(move, GameWorld.SKILLS.length);
    int id = GameWorld.SKILLS[world.game.menu.selection];
    Skill skill = world.learned(id);
    if (keyCode == -7) {
      world.game.scene = 32;
    } else if ((move == 5) && (p.skillPoints > 0)) {
      p.skillPoints--;
      skill.level++;
      skill.learned = 1;
    } else if ((move == 1) && (skill.learned != 0)) {
      SkillSlot slot = p.skillSlots[0];
      slot.skillId = id;
      slot.kind = (id >= 185) ? 2 : 0;
      slot.level = skill.level;
      slot.enabled = 1;
      int icon = world.skills[id].iconIndex;
      if ((slot.kind >= 2) && (world.skillIcons[icon] == null))
        world.skillIcons[icon] = Engine.loadImage("gicon", icon);
      else if ((slot.kind < 2) && (world.slotIcons[id] == null))
        world.slotIcons[id] = Engine.loadImage(world.iconPathPrefix, id);
    }
  }
}
