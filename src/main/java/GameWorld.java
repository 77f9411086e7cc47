import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The world being played: the map, its monsters, NPCs and events, the running script, the
 * resources every scene draws with, and the in-game screens.
 */
final class GameWorld
{
  GameCanvas game;

  BattleState battle = new BattleState();
  BattleInfo battleInfo = new BattleInfo();
  LevelState level = new LevelState();
  Control control = new Control();
  Session session = new Session();
  MapInfo mapInfo = new MapInfo();
  Quake quake = new Quake();
  Counts counts = new Counts();
  ActionBar actionBar = new ActionBar();
  // Walking paths: 0 the hero, 1 the companion, 2 on the NPCs, 34 on the monsters.
  WalkPaths walkPaths = new WalkPaths();
  Cursor systemMenu = new Cursor();
  Cursor gameMenu = new Cursor();
  BattleBonuses bonusSet = new BattleBonuses();
  BattleBonuses bonusRates = new BattleBonuses();
  DialoguePageState dialogPage = new DialoguePageState();

  // Map contents and the script of the running event.
  Npc companion = new Npc();
  Npc[] npcs = new Npc[32];
  Monster[] monsters = new Monster[72];
  SavedMob[] savedMobs = new SavedMob[72];
  HitBox[] events = new HitBox[128];
  ScriptStep[] scriptSteps = new ScriptStep[64];
  GroundItem[] groundItems = new GroundItem[32];
  Effect[] effects = new Effect[2];
  Effect[] shots = new Effect[8];
  // Set when the hero's last move ran into something that blocks.
  boolean halted;
  PartyMember[] units;
  // The loaded map: its tiles (# wall, ~ water, . grass, = path), its size in tiles, and the
  // monsters, NPCs (id x y) and exits (left top right bottom map x y) its file places.
  String[] tiles;
  int mapWidth;
  int mapHeight;
  int[][] mapMobs;
  int[][] mapNpcs;
  int[][] exits;
  int eventIndex;
  int stepIndex;
  boolean paused;
  boolean talking;
  int cameraX;
  int cameraY;
  int cameraRight;
  int cameraBottom;
  long startTime;
  long endTime;

  // Data tables, and the message or notice on screen (scenes 31 and 72).
  CharacterStats[] mobTypes;
  String[] dialogs;
  String[] messages;
  String[] npcNames;
  int messageId;
  int messageTimer;
  boolean messageConfirm;
  boolean messageBack;
  Item[] items;
  Skill[] skills;

  // Sprites.
  SpriteSheet heroSprite = new SpriteSheet();
  SpriteSheet skillSlashSprite = new SpriteSheet();
  SpriteSheet bonusIconSprite = new SpriteSheet();
  SpriteSheet menuPanelSprite = new SpriteSheet();
  SpriteSheet menuWidgetSprite = new SpriteSheet();
  SpriteSheet taskPanelSprite = new SpriteSheet();
  SpriteSheet[] mobSprites = new SpriteSheet[96];
  SpriteSheet skillChargeSprite = new SpriteSheet();
  SpriteSheet gameOverSprite = new SpriteSheet();
  SpriteSheet headMarker = new SpriteSheet();
  SpriteSheet dialogSprite = new SpriteSheet();
  SpriteSheet levelUpSprite = new SpriteSheet();
  SpriteSheet buffIcon = new SpriteSheet();
  SpriteSheet menuFrameSprite = new SpriteSheet();
  SpriteSheet panelSprite = new SpriteSheet();
  SpriteSheet widgetSprite = new SpriteSheet();
  SpriteSheet tileSprite = new SpriteSheet();
  SpriteSheet mapSprite = new SpriteSheet();
  SpriteSheet effectSprite = new SpriteSheet();
  SpriteSheet npcSprite = new SpriteSheet();

  // Images.
  Image backIcon;
  Image backSoftkey;
  Image skipSoftkey;
  Image confirmSoftkey;
  Image cursorImage;
  Image digitStrip;
  Image background;
  Image foreground;
  Image[] infoImages = new Image[15];
  Image[] heroImages = new Image[4];
  Image[] skillIcons = new Image[64];
  Image[] slotIcons = new Image[64];
  int[] skillIconRefs = new int[64];
  int[] slotIconRefs = new int[64];
  String iconPathPrefix;

  GameWorld(GameCanvas game)
  {
    this.game = game;
  }

  /**
   * Builds the records of the world once, at start.
   */
  final void init()
  {
    for (int i = 0; i < 32; i++) {
      npcs[i] = new Npc();
      groundItems[i] = new GroundItem();
    }
    for (int i = 0; i < 72; i++) {
      monsters[i] = new Monster();
      savedMobs[i] = new SavedMob();
    }
    for (int i = 0; i < events.length; i++)
      events[i] = new HitBox();
    for (int i = 0; i < scriptSteps.length; i++)
      scriptSteps[i] = new ScriptStep();
    for (int i = 0; i < 2; i++)
      effects[i] = new Effect();
    for (int i = 0; i < 8; i++)
      shots[i] = new Effect();
    for (int i = 0; i < mobSprites.length; i++)
      mobSprites[i] = new SpriteSheet();
    units = game.player.members;

    String[][] rows = Engine.readTable("/res/data/items.txt");
    items = new Item[256];
    for (int i = 0; i < rows.length; i++) {
      Item item = new Item();
      item.category = Integer.parseInt(rows[i][1]);
      item.subType = Integer.parseInt(rows[i][2]);
      item.grade = Short.parseShort(rows[i][3]);
      item.randomGrade = Integer.parseInt(rows[i][4]);
      item.price = Integer.parseInt(rows[i][5]);
      item.power = Integer.parseInt(rows[i][6]);
      item.name = rows[i][7];
      items[Integer.parseInt(rows[i][0])] = item;
    }
    rows = Engine.readTable("/res/data/mobs.txt");
    mobTypes = new CharacterStats[96];
    for (int i = 0; i < rows.length; i++) {
      CharacterStats type = new CharacterStats();
      type.kind = Integer.parseInt(rows[i][1]);
      type.spriteId = Short.parseShort(rows[i][2]);
      type.hp = type.maxHp = Short.parseShort(rows[i][3]);
      type.attack = Short.parseShort(rows[i][4]);
      type.defense = Short.parseShort(rows[i][5]);
      type.speed = Short.parseShort(rows[i][6]);
      type.exp = Short.parseShort(rows[i][7]);
      type.gold = Short.parseShort(rows[i][8]);
      type.luck = Short.parseShort(rows[i][9]);
      type.name = rows[i][10];
      mobTypes[Integer.parseInt(rows[i][0])] = type;
    }
    rows = Engine.readTable("/res/data/events.txt");
    counts.eventCount = rows.length;
    for (int i = 0; i < rows.length; i++) {
      int[] values = numbers(rows[i]);
      HitBox event = events[Integer.parseInt(rows[i][0])];
      event.kind = values[0];
      event.requires = values[1];
      event.mapId = values[2];
      event.left = (short)values[3];
      event.top = (short)values[4];
      event.right = (short)values[5];
      event.bottom = (short)values[6];
      event.length = values[7];
      event.scriptStart = values[8];
    }
    rows = Engine.readTable("/res/data/script.txt");
    ScriptData.table = new short[rows.length][9];
    for (int i = 0; i < rows.length; i++) {
      for (int j = 0; j < 9; j++)
        ScriptData.table[i][j] = Short.parseShort(rows[i][j]);
    }
    dialogs = texts("/res/data/dialog.txt");
    messages = texts("/res/data/messages.txt");
    npcNames = texts("/res/data/npcs.txt");
    rows = Engine.readTable("/res/data/skills.txt");
    skills = new Skill[256];
    for (int i = 0; i < rows.length; i++) {
      Skill skill = new Skill();
      skill.iconIndex = Integer.parseInt(rows[i][1]);
      skill.name = rows[i][2];
      skills[Integer.parseInt(rows[i][0])] = skill;
    }
  }

  /**
   * Loads what the menus and play share, once: the softkeys and the slot summaries.
   */
  final void loadSharedResources()
  {
    if (backIcon == null)
      backIcon = Engine.loadImage("system", 4);
    for (int slot = 0; slot < 3; slot++) {
      byte[] save = ConfirmDialog.readRecord(new StringBuffer().append("hero").append(slot).append(".sav").toString());
      game.slotHeroes[slot].level = 0;
      if (save != null) {
        PlayerState hero = new PlayerState();
        hero.load(save, 0);
        game.slotHeroes[slot].level = hero.level;
        game.slotHeroes[slot].heroType = hero.heroType;
      }
    }
  }

  /**
   * Clears the screen behind the about page and the slot screen.
   */
  static void drawBackdrop()
  {
    Engine.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight, 0, Engine.screen.graphics);
  }

  /**
   * The NPC with the id; the first one when none has it.
   */
  static short findNpcIndex(int id)
  {
    for (short i = 0; i < Engine.world.counts.npcCount; i++) {
      if (Engine.world.npcs[i].id == id)
        return i;
    }
    return 0;
  }

  /**
   * The last monster of type id on the map; with from 1, only one still in play (state not 0).
   * The first monster when none is.
   */
  final short findMobIndex(int id, int from)
  {
    for (short i = (short)(counts.mobCount - 1); i >= 0; i--) {
      if ((monsters[i].type == id) && ((from == 0) || (monsters[i].state != 0)))
        return i;
    }
    return 0;
  }

  /**
   * The place of a story flag id in the hero's flags.
   */
  final int flagIndex(int id)
  {
    return id % game.player.eventFlags.length;
  }

  /**
   * Puts the world where the loaded hero is: the saved map, and the monsters kept with the save.
   */
  final void applyPlayerData()
  {
    session.mapId = game.player.mapId;
    level.mapId = game.player.mapId;
    session.useSavedMap = ConfirmDialog.recordExists("mobinfo.sav");
  }

  /**
   * The derived stats from the level, the five base stats and the equipment's bonuses.
   */
  final void refreshStats()
  {
    PlayerState p = game.player;
    p.maxHp = 60 + p.level * 8 + p.vitality * 5;
    p.maxMp = 20 + p.level * 2 + p.intelligence * 3 + p.spirit;
    p.attack = 5 + p.level + p.strength * 2;
    p.defense = p.level + (p.vitality + p.agility) / 2;
    // An equipment entry's slot is its place in the bags, 24 a bag.
    for (int i = 0; i < 8; i++) {
      if (p.equipment[i].count > 0) {
        EntityTable bag = p.bags[p.equipment[i].slot / 24];
        int k = p.equipment[i].slot % 24;
        if (i == 4)
          p.attack += items[bag.itemIds[k]].power;
        else
          p.defense += items[bag.itemIds[k]].power;
        p.attack += bag.bonus1[k] + (bag.enchants[k] << 2);
        p.defense += bag.bonus2[k];
        p.maxHp += bag.bonus3[k] * 5;
        p.maxMp += bag.bonus4[k] * 3;
      }
    }
    p.hp = Engine.minOf(p.hp, p.maxHp);
    p.mp = Engine.minOf(p.mp, p.maxMp);
  }

  /**
   * Reads map session.mapId: its tiles, and the monsters, NPCs and exits it places.
   */
  final void loadMap()
  {
    String[][] rows = Engine.readTable(new StringBuffer().append("/res/map/").append(session.mapId).append(".txt").toString());
    int[][] mobs = new int[72][];
    int[][] npcList = new int[32][];
    int[][] exitList = new int[8][];
    int mobCount = 0;
    int npcCount = 0;
    int exitCount = 0;
    int row = 0;
    for (int i = 0; i < rows.length; i++) {
      if (rows[i][0].equals("size")) {
        mapWidth = Integer.parseInt(rows[i][1]);
        mapHeight = Integer.parseInt(rows[i][2]);
        tiles = new String[mapHeight];
      } else if (rows[i][0].equals("row")) {
        tiles[row++] = rows[i][1];
      } else if (rows[i][0].equals("mob")) {
        mobs[mobCount++] = numbers(rows[i]);
      } else if (rows[i][0].equals("npc")) {
        npcList[npcCount++] = numbers(rows[i]);
      } else if (rows[i][0].equals("exit")) {
        exitList[exitCount++] = numbers(rows[i]);
      }
    }
    mapMobs = new int[mobCount][];
    System.arraycopy(mobs, 0, mapMobs, 0, mobCount);
    mapNpcs = new int[npcCount][];
    System.arraycopy(npcList, 0, mapNpcs, 0, npcCount);
    exits = new int[exitCount][];
    System.arraycopy(exitList, 0, exits, 0, exitCount);
    level.mapId = session.mapId;
    level.tilesPerRow = mapWidth;
    mapInfo.mapId = session.mapId;
    Engine.screen.effectLevel = 0;
    level.curX = level.targetX = game.player.posX;
    level.curY = level.targetY = game.player.posY;
    for (int i = 0; i < 8; i++)
      shots[i].active = false;
  }

  /**
   * A table of texts by number: each row is the number, then the text.
   */
  private static String[] texts(String path)
  {
    String[][] rows = Engine.readTable(path);
    String[] result = new String[100];
    for (int i = 0; i < rows.length; i++)
      result[Integer.parseInt(rows[i][0])] = rows[i][1];
    return result;
  }

  private static int[] numbers(String[] words)
  {
    int[] values = new int[words.length - 1];
    for (int i = 1; i < words.length; i++)
      values[i - 1] = Integer.parseInt(words[i]);
    return values;
  }

  /**
   * Places the map's monsters, as its file gives them.
   */
  final void loadMapObjects()
  {
    counts.mobCount = mapMobs.length;
    for (int i = 0; i < mapMobs.length; i++) {
      monsters[i].type = (short)mapMobs[i][0];
      monsters[i].homeX = monsters[i].x = mapMobs[i][1];
      monsters[i].homeY = monsters[i].y = mapMobs[i][2];
      monsters[i].state = 3;
      monsters[i].facing = 4;
      addMob(i);
    }
  }

  /**
   * Places the monsters kept in mobinfo.sav, read in the layout GameLogic.saveMobs writes.
   */
  final void restoreMapObjects()
  {
    byte[] data = ConfirmDialog.readRecord("mobinfo.sav");
    savedMobs[0].extra = Engine.readInt(data, 0);
    counts.mobCount = Engine.readInt(data, 4);
    int pos = 12;
    for (int i = 0; i < counts.mobCount; i++) {
      monsters[i].type = Engine.readShort(data, pos); pos += 2;
      monsters[i].state = Engine.readShort(data, pos); pos += 2;
      monsters[i].sprite = Engine.readShort(data, pos); pos += 2;
      monsters[i].homeX = Engine.readInt(data, pos); pos += 4;
      monsters[i].homeY = Engine.readInt(data, pos); pos += 4;
      monsters[i].x = Engine.readInt(data, pos); pos += 4;
      monsters[i].y = Engine.readInt(data, pos); pos += 4;
      monsters[i].facing = Engine.readInt(data, pos); pos += 4;
      monsters[i].attackTimer = Engine.readInt(data, pos); pos += 4;
      addMob(i);
    }
  }

  /**
   * Places the map's NPCs, standing.
   */
  final void loadNpcs()
  {
    if (npcSprite.imageCount == 0)
      Engine.loadSprite(30, npcSprite);
    counts.npcCount = mapNpcs.length;
    for (int i = 0; i < mapNpcs.length; i++) {
      npcs[i].id = mapNpcs[i][0];
      npcs[i].x = npcs[i].homeX = mapNpcs[i][1];
      npcs[i].y = npcs[i].homeY = mapNpcs[i][2];
      npcs[i].state = 3;
    }
  }

  /**
   * Gives monster index the stats, rewards and name of its type, and loads the type's sprite
   * while it is not loaded.
   */
  final void addMob(int index)
  {
    Monster mob = monsters[index];
    CharacterStats type = mobTypes[mob.type];
    mob.sprite = type.spriteId;
    mob.hp = type.hp;
    mob.attack = type.attack;
    mob.defense = type.defense;
    mob.speed = type.speed;
    mob.expReward = type.exp;
    mob.goldReward = type.gold;
    mob.loot = type.luck;
    mob.name = type.name;
    if (mobSprites[mob.type].imageCount == 0)
      Engine.loadSprite(mob.sprite, mobSprites[mob.type]);
  }

  /**
   * Moves the hero step pixels the way it faces (backwards for a negative step). A move into a
   * wall or water, or off the map, is not made and halts the hero. A walk into an exit box
   * starts the change to the exit's map.
   */
  final void movePlayer(int step, boolean walk)
  {
    PlayerState p = game.player;
    int x = p.posX + ((p.facing == 0) ? step : ((p.facing == 4) ? -step : 0));
    int y = p.posY + ((p.facing == 6) ? step : ((p.facing == 2) ? -step : 0));
    halted = blocks(x, y);
    if (halted)
      return;
    p.posX = x;
    p.posY = y;
    if (walk) {
      bonusSet.steps++;
      for (int i = 0; (exits != null) && (i < exits.length); i++) {
        if ((x >= exits[i][0]) && (x <= exits[i][2]) && (y >= exits[i][1]) && (y <= exits[i][3]))
          startMapChange(exits[i][4], exits[i][5], exits[i][6]);
      }
    }
  }

  /**
   * Whether the map point is a wall, water or off the map.
   */
  final boolean blocks(int x, int y)
  {
    if ((x < 0) || (y < 0) || (x >= mapWidth << 4) || (y >= mapHeight << 4))
      return true;
    char tile = tiles[y >> 4].charAt(x >> 4);
    return (tile == '#') || (tile == '~');
  }

  final void resetMovement()
  {
    halted = false;
    game.player.state = 3;
  }

  final boolean isHalted()
  {
    return halted;
  }

  /**
   * The hero's blow at power percent of his attack, on every living monster within 30 of the
   * point (dx, dy) from him. Returns whether any was hit.
   */
  final boolean tryHitMonsters(int power, int dx, int dy)
  {
    boolean hit = false;
    int x = game.player.posX + dx;
    int y = game.player.posY + dy;
    for (int i = 0; i < counts.mobCount; i++) {
      if ((monsters[i].state >= 2) && (monsters[i].hp > 0) && (Engine.distance(x, y, monsters[i].x, monsters[i].y - 10) < 30)) {
        actionBar.hitMode = power;
        damageMob(i);
        actionBar.hitMode = 0;
        hit = true;
      }
    }
    if (hit)
      bonusSet.hits++;
    return hit;
  }

  /**
   * The timed bonuses are over: the stats go back to the hero's own.
   */
  final void onBonusExpired()
  {
    refreshStats();
  }

  /**
   * A new destination for monster index, within 80 of its home.
   */
  final void wander(int index)
  {
    monsters[index].destX = monsters[index].homeX + Engine.randomRange(-80, 80);
    monsters[index].destY = monsters[index].homeY + Engine.randomRange(-80, 80);
  }

  /**
   * Moves monster index step pixels along its angle (backwards for a negative step), unless
   * that lands on a wall or water.
   */
  final void moveMob(int index, int step)
  {
    Monster mob = monsters[index];
    int x = mob.x + Engine.stepX(mob.angle, step);
    int y = mob.y + Engine.stepY(mob.angle, step);
    if (!blocks(x, y)) {
      mob.x = x;
      mob.y = y;
    }
  }

  /**
   * Monster index shoots at the hero from height above its feet; the shot flies range frames.
   */
  final void fireShot(int index, int range, int height)
  {
    for (int i = 0; i < 8; i++) {
      if (!shots[i].active) {
        Effect shot = shots[i];
        shot.active = true;
        shot.x = monsters[index].x;
        shot.y = monsters[index].y - height;
        shot.angle = Engine.angleTo(shot.x, shot.y, game.player.posX, game.player.posY - 18);
        shot.timer = range;
        shot.power = monsters[index].attack;
        return;
      }
    }
  }

  /**
   * Starts a walk from one point to another along the tiles: the hero (kind 0), NPC index
   * (kind 1) or monster index (kind 2) goes into state 7 with its path. A path holds the tiles
   * from the destination (first) back to the start (last).
   */
  final void startPath(int fromX, int fromY, int toX, int toY, int kind, int index)
  {
    int path = (kind == 0) ? 0 : ((kind == 1) ? 2 + index : 34 + index);
    int start = (fromY >> 4) * mapWidth + (fromX >> 4);
    int goal = (toY >> 4) * mapWidth + (toX >> 4);
    // A breadth-first search from the goal, so following the links from the start leads to it.
    int[] link = new int[mapWidth * mapHeight];
    for (int i = 0; i < link.length; i++)
      link[i] = -1;
    int[] queue = new int[link.length];
    int head = 0;
    int tail = 0;
    queue[tail++] = goal;
    link[goal] = goal;
    while ((head < tail) && (link[start] < 0)) {
      int tile = queue[head++];
      int[] next = { tile - 1, tile + 1, tile - mapWidth, tile + mapWidth };
      for (int i = 0; i < 4; i++) {
        if ((next[i] >= 0) && (next[i] < link.length) && (link[next[i]] < 0)
            && !blocks(((next[i] % mapWidth) << 4) + 8, ((next[i] / mapWidth) << 4) + 8)) {
          link[next[i]] = tile;
          queue[tail++] = next[i];
        }
      }
    }
    int length = 0;
    int[] nodes = walkPaths.pathNodes[path];
    for (int tile = start; (link[start] >= 0) && (length < nodes.length); tile = link[tile]) {
      queue[length++] = tile;
      if (tile == goal)
        break;
    }
    if (length == 0)
      queue[length++] = goal;
    for (int i = 0; i < length; i++)
      nodes[i] = queue[length - 1 - i];
    walkPaths.pathLength[path] = length;
    walkPaths.pathActive[path] = true;
    if (kind == 0) {
      game.player.state = 7;
    } else if (kind == 1) {
      npcs[index].pathId = (short)path;
      npcs[index].state = 7;
    } else {
      monsters[index].state = 7;
    }
  }

  /**
   * Monster index's blow at everything in the box: the hero is hurt when he stands in it.
   */
  final void areaAttack(int index, int left, int top, int right, int bottom)
  {
    PlayerState p = game.player;
    if ((p.posX >= left) && (p.posX <= right) && (p.posY >= top) && (p.posY <= bottom))
      hurtPlayer(monsters[index].attack);
  }

  /**
   * The hero is hit with the power given, unless still hurt from the last hit.
   */
  final void hurtPlayer(int power)
  {
    PlayerState p = game.player;
    if ((p.hurtTimer > 0) || (p.state <= 1))
      return;
    int damage = Engine.maxOf(1, power - p.defense / 2);
    p.hp -= damage;
    p.hurtTimer = 8;
    bonusSet.damageTaken += damage;
  }

  /**
   * The hero's hit on monster index: his attack at hitMode percent (100 when 0) less its
   * defence, at least 1. A living monster is pushed back.
   */
  final void damageMob(int index)
  {
    Monster mob = monsters[index];
    int power = (actionBar.hitMode == 0) ? 100 : actionBar.hitMode;
    int damage = Engine.maxOf(1, game.player.attack * power / 100 - mob.defense);
    mob.hp -= damage;
    mob.hitTimer = 6;
    bonusSet.damageDealt += damage;
    if ((mob.hp > 0) && (mob.state != 29)) {
      mob.state = 16;
      mob.timer = 3;
      mob.angle = Engine.angleTo(game.player.posX, game.player.posY, mob.x, mob.y);
    }
  }

  /**
   * A thrown monster has landed: the screen shakes.
   */
  final void onMobLanded(int index, int kind)
  {
    quake.remaining = 4 * kind;
  }

  /**
   * A killed monster may drop an item, straight into the bags: a potion or a piece of gear.
   */
  final void dropLoot(int index)
  {
    if (Engine.randomBelow(100) >= monsters[index].loot)
      return;
    int item = (Engine.randomBelow(2) == 0) ? 80 + Engine.randomBelow(2) : Engine.randomRange(70, 79);
    if (GameLogic.addItem(item, 1)) {
      GameLogic.addItemMessage(item, 1);
    } else {
      battle.message = "背包已满";
      battle.messageTimer = 30;
    }
  }

  /**
   * Moves the monsters' shots; a shot that reaches the hero hurts him and is gone.
   */
  final void updateShots()
  {
    for (int i = 0; i < 8; i++) {
      Effect shot = shots[i];
      if (!shot.active)
        continue;
      shot.x += Engine.stepX(shot.angle, 8);
      shot.y += Engine.stepY(shot.angle, 8);
      if (Engine.distance(shot.x, shot.y, game.player.posX, game.player.posY - 18) < 14) {
        hurtPlayer(shot.power);
        shot.active = false;
      } else if ((--shot.timer <= 0) || blocks(shot.x, shot.y)) {
        shot.active = false;
      }
    }
  }

  /**
   * Moves and draws the spell effects in flight.
   */
  final void updateEffects()
  {
    for (int i = 0; i < 2; i++) {
      Effect effect = effects[i];
      if (!effect.active)
        continue;
      int angle = Engine.angleTo(effect.x, effect.y, effect.toX, effect.toY);
      int step = Engine.minOf(12, Engine.distance(effect.x, effect.y, effect.toX, effect.toY));
      effect.x += Engine.stepX(angle, step);
      effect.y += Engine.stepY(angle, step);
      effect.frame = Engine.animateFrame(effectSprite, effect.x - cameraX, effect.y - cameraY, 0, 4, effect.frame, Engine.screen.graphics);
    }
  }

  /**
   * Keeps the camera on the map, counts the regeneration clock and draws the view.
   */
  final void updateCamera()
  {
    cameraX = Engine.maxOf(0, Engine.minOf(cameraX, (mapWidth << 4) - Engine.screenWidth));
    cameraY = Engine.maxOf(0, Engine.minOf(cameraY, (mapHeight << 4) - Engine.screenHeight));
    cameraRight = cameraX + Engine.screenWidth;
    cameraBottom = cameraY + Engine.screenHeight;
    level.regenTimer += game.options.speed + 70;
    drawView();
  }

  /**
   * Draws the view: the map, the NPCs, the monsters, the hero, the shots and the HUD. While the
   * screen shakes, the view is drawn a few pixels off.
   */
  static void drawView()
  {
    GameWorld world = Engine.world;
    Graphics g = Engine.screen.graphics;
    int shake = (world.quake.remaining & 1) == 0 ? 3 * Engine.minOf(1, world.quake.remaining) : -3;
    g.translate(shake, 0);
    Engine.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight, 0, g);
    for (int row = world.cameraY >> 4; (row < world.mapHeight) && (row <= (world.cameraY + Engine.screenHeight) >> 4); row++) {
      for (int col = world.cameraX >> 4; (col < world.mapWidth) && (col <= (world.cameraX + Engine.screenWidth) >> 4); col++) {
        Engine.drawSprite(world.tileSprite, (col << 4) - world.cameraX, (row << 4) - world.cameraY, ".#~=".indexOf(world.tiles[row].charAt(col)), 0, 0, g);
      }
    }
    // NPCs come on (state 19) and go (state 30) with actions 1 and 2 of their sprite.
    for (int i = 0; i < world.counts.npcCount; i++) {
      Npc npc = world.npcs[i];
      if ((npc.state == 19) || (npc.state == 30))
        npc.frame = Engine.animateFrame(world.npcSprite, npc.x - world.cameraX, npc.y - world.cameraY, npc.state == 19 ? 1 : 2, 4, npc.frame, g);
      else if (npc.state != 0)
        Engine.drawPose(world.npcSprite, npc.x - world.cameraX, npc.y - world.cameraY, 0, 4, true, g);
    }
    for (int i = 0; i < world.counts.mobCount; i++)
      world.drawMob(i, g);
    // The hero blinks while hurt; the charge of the skill has its own drawing.
    if ((world.game.player.hurtTimer & 1) == 0) {
      if ((world.game.player.state == 10) && (world.battleInfo.chargeState == 1))
        Engine.actorLogic.drawSkillCharge();
      else
        Engine.actorLogic.draw();
    }
    for (int i = 0; i < 8; i++) {
      if (world.shots[i].active) {
        Engine.fillRect(world.shots[i].x - world.cameraX - 3, world.shots[i].y - world.cameraY - 3, 6, 6, 0xFFE040, g);
      }
    }
    g.translate(-shake, 0);
    world.drawHud(g);
  }

  /**
   * Draws monster index in the action of its state; the one-shot actions advance its frame.
   */
  private void drawMob(int index, Graphics g)
  {
    Monster mob = monsters[index];
    if ((mob.state == 0) || (mob.type < 0))
      return;
    SpriteSheet sprite = mobSprites[mob.type];
    int x = mob.x - cameraX;
    int y = mob.y - cameraY - mob.height;
    if (mob.state == 1) {
      mob.frame = Engine.animateFrame(sprite, x, y, mobTypes[mob.type].kind == 0 ? 26 : 27, mob.facing, mob.frame, g);
    } else if (mob.state == 9) {
      mob.frame = Engine.animateFrame(sprite, x, y, Engine.maxOf(mob.action, 3), mob.facing, mob.frame, g);
    } else if ((mob.state == 19) || (mob.state == 30)) {
      mob.frame = Engine.animateFrame(sprite, x, y, mob.state == 19 ? 28 : 29, mob.facing, mob.frame, g);
    } else if ((mob.state == 15) || (mob.state == 16)) {
      mob.frame = Engine.animateFrame(sprite, x, y, 15, mob.facing, mob.frame, g);
    } else {
      boolean walking = (mob.state == 2) || (mob.state == 4) || (mob.state == 5) || (mob.state == 7) || (mob.state == 21);
      Engine.drawPose(sprite, x, y, walking ? 1 : 0, mob.facing, true, g);
    }
    if ((mob.hitTimer > 0) && (mob.state > 1)) {
      mob.hitTimer--;
      CharacterStats type = mobTypes[mob.type];
      Engine.fillRect(x - 12, y - 44, 24, 3, 0x400000, g);
      Engine.fillRect(x - 12, y - 44, 24 * Engine.maxOf(0, mob.hp) / type.hp, 3, 0xE02020, g);
    }
  }

  /**
   * The HUD: HP and MP, the level, the skill icon with its cooldown, the item messages, the
   * level-up shine and the menu softkey.
   */
  private void drawHud(Graphics g)
  {
    PlayerState p = game.player;
    if (Engine.screen.effectLevel > 0)
      Engine.fillRectAlpha(0, 0, Engine.screenWidth, Engine.screenHeight, 0x600000, Engine.screen.effectLevel >> 2, g);
    Engine.fillRect(4, 4, 82, 16, 0x202020, g);
    Engine.fillRect(5, 5, 80 * Engine.maxOf(0, p.hp) / Engine.maxOf(1, p.maxHp), 6, 0xD02020, g);
    Engine.fillRect(5, 13, 80 * Engine.maxOf(0, p.mp) / Engine.maxOf(1, p.maxMp), 6, 0x2050D0, g);
    Engine.setColor(255, 255, 255);
    Engine.drawString(new StringBuffer("Lv ").append(p.level).toString(), 90, 4, 1, g);
    for (int i = 0; i < battle.itemCount; i++)
      Engine.drawString(battle.itemLabels[i], Engine.screen.centerX, 40 + i * 14, 2, g);
    if (battle.messageTimer > 0)
      Engine.drawString(battle.message, Engine.screen.centerX, Engine.screen.centerY - 60, 2, g);
    if (battle.levelUpEnd > 0) {
      battle.levelUpFrame = Engine.animateFrame(levelUpSprite, p.posX - cameraX, p.posY - cameraY, 0, 4, battle.levelUpFrame, g);
      Engine.setColor(255, 255, 0);
      Engine.drawString("升级！", p.posX - cameraX, p.posY - cameraY - 60, 2, g);
      if (Engine.frameIndex(battle.levelUpFrame) >= battle.levelUpEnd) {
        battle.levelUpEnd = 0;
        Engine.releaseSprite(levelUpSprite);
      }
    }
    // The skill in slot 0 sits in the bottom-left touch box, dimmed by its cooldown.
    SkillSlot slot = p.skillSlots[0];
    if (slot.enabled != 0) {
      Image icon = (slot.kind >= 2) ? skillIcons[skills[slot.skillId].iconIndex] : slotIcons[slot.skillId];
      Engine.fillRect(2, Engine.screenHeight - 38, 36, 36, 0x303060, g);
      if (icon != null)
        Engine.drawImage(icon, 10, Engine.screenHeight - 30, g);
      Engine.setColor(255, 255, 255);
      Engine.drawString("1", 4, Engine.screenHeight - 36, 1, g);
      if (bonusSet.cooldowns[0] > 0)
        Engine.fillRectAlpha(2, Engine.screenHeight - 38, 36, 36 * bonusSet.cooldowns[0] / Engine.maxOf(1, battle.cooldownB + bonusSet.cooldowns[0]), 0, 20, g);
    }
    Engine.setColor(255, 255, 255);
    Engine.drawString("菜单", Engine.screenWidth - 4, Engine.screenHeight - 14, 3, g);
  }

  /**
   * Fills the edge the shaken view left uncovered.
   */
  final void drawQuake()
  {
    Engine.fillRect(0, 0, 3, Engine.screenHeight, 0, Engine.screen.graphics);
    Engine.fillRect(Engine.screenWidth - 3, 0, 3, Engine.screenHeight, 0, Engine.screen.graphics);
  }

  /**
   * Starts the change to map mapId through an exit, arriving at (x, y): the transition of
   * scene 70, held black for at least three seconds from now.
   */
  final void startMapChange(int mapId, int x, int y)
  {
    actionBar.mapId = mapId;
    game.player.returnX = x;
    game.player.returnY = y;
    game.player.state = 3;
    battle.transitionFrames = 10;
    battle.overlay = 1;
    startTime = Engine.now();
    game.scene = 70;
  }

  /**
   * Fills the dialog page with text index, cut into lines that fit the dialog box.
   */
  final void openDialog(int index)
  {
    String text = dialogs[index];
    DialoguePageState page = dialogPage;
    page.lineCount = 0;
    for (int pos = 0; pos < text.length(); pos += 18)
      page.lines[page.lineCount++] = text.substring(pos, Engine.minOf(text.length(), pos + 18));
    // The lines past the text are empty, as the typing reads one line ahead.
    for (int i = page.lineCount; i < page.lines.length; i++)
      page.lines[i] = "";
    page.line = 0;
    page.phase = 0;
    page.chars = 0;
  }

  /**
   * Moves the camera's focus step pixels a frame toward (x, y).
   */
  final void setFocus(int x, int y, int step)
  {
    level.targetX = x;
    level.targetY = y;
    level.curX += Engine.maxOf(-step, Engine.minOf(step, x - level.curX));
    level.curY += Engine.maxOf(-step, Engine.minOf(step, y - level.curY));
    cameraX = level.curX - Engine.screen.centerX;
    cameraY = level.curY - Engine.screen.centerY;
  }

  /**
   * The hero comes on stage: his sprite is loaded again when a script took it away.
   */
  final void reloadHeroSprite(int mode)
  {
    if (heroSprite.imageCount == 0)
      Engine.loadSprite(900, heroSprite);
  }

  /**
   * Shows notice index on the event screen (scene 72) until confirm is pressed.
   */
  final void showNotice(int index)
  {
    messageId = index;
    control.confirmHeld = false;
    game.scene = 72;
  }

  /**
   * Loads map level.mapId in place of the one played: its tiles, monsters and NPCs.
   */
  final void resetMap()
  {
    session.mapId = level.mapId;
    for (int i = 0; i < 72; i++)
      monsters[i].reset(0);
    loadMap();
    loadMapObjects();
    loadNpcs();
  }

  /**
   * The event is over. Play resumes, or, when its last step named another map, the change to
   * that map begins.
   */
  final void endEvent(int scene)
  {
    talking = false;
    battle.overlay = 0;
    game.player.state = 3;
    if ((scene == 28) && (level.mapId != mapInfo.mapId)) {
      level.mapId = mapInfo.mapId;
      battle.transitionFrames = 10;
      game.scene = 70;
    } else {
      game.scene = 25;
    }
  }

  /**
   * Arrival on the new map for an event that goes on there: shots and effects end, the camera
   * stays with the event.
   */
  final void clearShotsAndEffects()
  {
    for (int i = 0; i < 8; i++)
      shots[i].active = false;
    for (int i = 0; i < 2; i++)
      effects[i].active = false;
  }

  /**
   * Arrival on the new map: shots and effects end, and the next event starts from the hero.
   */
  final void transitionFinish()
  {
    clearShotsAndEffects();
    level.useStart = false;
  }

  /**
   * Shows message id on the message screen (scene 31) for a while, then returns to the scene it
   * came from. confirm and back show the softkeys of the screen it opens over.
   */
  final void showMessage(int id, boolean confirm, boolean back)
  {
    messageId = id;
    messageTimer = 25;
    messageConfirm = confirm;
    messageBack = back;
    game.pushStack(game.scene);
    game.scene = 31;
  }

  /**
   * The event screen: the notice in a box, closed by confirm, which lets the script go on.
   */
  final void drawNotice()
  {
    drawTextBox(messages[messageId]);
    if (control.confirmHeld) {
      control.confirmHeld = false;
      paused = false;
      stepIndex++;
      game.scene = 28;
    }
  }

  /**
   * A text in a box across the middle of the screen.
   */
  final void drawTextBox(String text)
  {
    Graphics g = Engine.screen.graphics;
    Engine.fillRect(10, Engine.screen.centerY - 30, Engine.screenWidth - 20, 60, 0x101838, g);
    Engine.drawRect(10, Engine.screen.centerY - 30, Engine.screenWidth - 20, 60, 255, 255, 255, g);
    Engine.setColor(255, 255, 255);
    Engine.drawString(text, Engine.screen.centerX, Engine.screen.centerY - 6, 2, g);
  }

  /**
   * A menu screen: a title bar, rows with the chosen one lit, and the back softkey.
   */
  final void drawPanel(String title, String[] rows, int cursor)
  {
    Graphics g = Engine.screen.graphics;
    Engine.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight, 0x0A1432, g);
    Engine.fillRect(0, 0, Engine.screenWidth, 22, 0x1E3C8C, g);
    Engine.setColor(255, 255, 255);
    Engine.drawString(title, Engine.screen.centerX, 5, 2, g);
    for (int i = 0; i < rows.length; i++) {
      if (i == cursor)
        Engine.fillRect(6, 28 + i * 17, Engine.screenWidth - 12, 16, 0x3060C0, g);
      Engine.drawString(rows[i], 12, 30 + i * 17, 1, g);
    }
    // Game over has no way back.
    if (game.scene != 33)
      Engine.drawString("返回", Engine.screenWidth - 4, Engine.screenHeight - 14, 3, g);
  }

  // The game menu's main list, and what the shop sells.
  static final String[] MENU = { "状态", "物品", "技能", "系统设置", "保存进度", "返回标题" };
  static final int[] SHOP = { 80, 81, 1, 21, 72, 73 };

  /**
   * Game menu page 0: the hero's stats.
   */
  final void drawStats()
  {
    PlayerState p = game.player;
    String[] rows = { "罗特  等级 " + p.level, "生命 " + p.hp + "/" + p.maxHp, "魔法 " + p.mp + "/" + p.maxMp,
        "经验 " + p.exp + "/" + p.nextExp, "金币 " + p.gold, "攻击 " + p.attack + "  防御 " + p.defense,
        "属性点 " + p.statPoints + "  技能点 " + p.skillPoints, "", "◀ ▶ 翻页" };
    drawPanel("人物 (1/3)", rows, -1);
  }

  /**
   * Game menu page 1: the tasks, as the run stands.
   */
  final void drawTaskPanel()
  {
    int done = 0;
    for (int i = 0; i < counts.eventCount; i++) {
      if (game.player.eventDone[i])
        done++;
    }
    String[] rows = { "当前地图 " + level.mapId, "已完成事件 " + done + "/" + (counts.eventCount - 1), "击败怪物 " + bonusSet.kills,
        game.player.eventDone[1] ? "前往森林，消灭骷髅兵" : "与村口的村民交谈", "", "◀ ▶ 翻页" };
    drawPanel("任务 (2/3)", rows, -1);
  }

  /**
   * Game menu page 2: the main list.
   */
  final void drawMainMenu()
  {
    drawPanel("菜单 (3/3)", MENU, gameMenu.step);
  }

  /**
   * The system pages: 0 the list, 1 the settings and play time, 2 the save's details, 3 the
   * saving itself (mode 1 while it writes, then mode 0).
   */
  final void drawSystemMenu()
  {
    if ((systemMenu.page == 3) && (systemMenu.mode == 1)) {
      game.player.mapId = level.mapId;
      game.saveHeroSave();
      GameLogic.saveMobs(0);
      GameLogic.saveMobs(1);
      systemMenu.mode = 0;
    }
    String time = (session.totalTime / 60000) + " 分 " + (session.totalTime / 1000 % 60) + " 秒";
    if (systemMenu.page == 0) {
      drawPanel("系统", new String[] { "系统设置", "保存进度" }, systemMenu.cursor);
    } else if (systemMenu.page == 1) {
      drawPanel("系统设置", new String[] { "音量 " + game.options.volume, "速度 " + game.options.speed, "游戏时间 " + time }, -1);
    } else if (systemMenu.page == 2) {
      drawPanel("存档信息", new String[] { "存档 " + (session.slot + 1), "等级 " + game.player.level, "地图 " + game.player.mapId, "游戏时间 " + time }, -1);
    } else {
      drawPanel("保存进度", new String[] { systemMenu.mode == 1 ? "保存中……" : "保存成功！" }, -1);
    }
  }

  /**
   * Scene 0: the five base stats, raised with the stat points.
   */
  final void drawStatus()
  {
    PlayerState p = game.player;
    String[] rows = { "力量 " + p.strength, "敏捷 " + p.agility, "体力 " + p.vitality, "智力 " + p.intelligence,
        "精神 " + p.spirit, "", "属性点 " + p.statPoints, "攻击 " + p.attack + "  防御 " + p.defense,
        "生命 " + p.maxHp + "  魔法 " + p.maxMp };
    drawPanel("状态", rows, game.menu.selection);
  }

  /**
   * Scene 2: a bag's 24 slots, fifteen at a time around the chosen one.
   */
  final void drawItems()
  {
    EntityTable bag = game.player.bags[game.menu.tab];
    int first = Engine.maxOf(0, game.menu.selection - 14);
    String[] rows = new String[15];
    for (int i = 0; i < 15; i++) {
      int k = first + i;
      rows[i] = "—";
      if (bag.amounts[k] > 0) {
        rows[i] = items[bag.itemIds[k]].name + " x" + bag.amounts[k] + (equipped(game.menu.tab * 24 + k) ? " [装备]" : "");
      }
    }
    drawPanel("背包 " + (game.menu.tab + 1) + "/" + game.player.bagCount, rows, game.menu.selection - first);
  }

  /**
   * Whether bag place slot (24 a bag) is worn.
   */
  final boolean equipped(int slot)
  {
    for (int i = 2; i < 6; i++) {
      if ((game.player.equipment[i].count > 0) && (game.player.equipment[i].slot == slot))
        return true;
    }
    return false;
  }

  /**
   * Scene 26: the shop's goods and their prices, the hero's gold and the last word.
   */
  final void drawShop()
  {
    String[] rows = new String[SHOP.length + 2];
    for (int i = 0; i < SHOP.length; i++)
      rows[i] = items[SHOP[i]].name + "  " + items[SHOP[i]].price + " 金";
    rows[SHOP.length] = "";
    rows[SHOP.length + 1] = "金币 " + game.player.gold + "  " + (battle.messageTimer > 0 ? battle.message : "");
    drawPanel("商店", rows, game.menu.selection);
  }

  /**
   * The skills shown on the skills screen: the hero's own and a shared one.
   */
  static final int[] SKILLS = { 1, 185 };

  /**
   * The player's learned level of a skill: the hero's own in tree 0, shared ones (185 on) in tree 1.
   */
  final Skill learned(int skillId)
  {
    return skillId >= 185 ? game.player.skills[1][skillId - 185] : game.player.skills[0][skillId];
  }

  /**
   * Scene 27: the skills with their levels, the skill points and the skill in slot 0.
   */
  final void drawSkills()
  {
    String[] rows = new String[SKILLS.length + 3];
    for (int i = 0; i < SKILLS.length; i++)
      rows[i] = skills[SKILLS[i]].name + "  等级 " + learned(SKILLS[i]).level + (game.player.skillSlots[0].skillId == SKILLS[i] ? " [1键]" : "");
    rows[SKILLS.length] = "";
    rows[SKILLS.length + 1] = "技能点 " + game.player.skillPoints;
    rows[SKILLS.length + 2] = "确认 升级   ▶ 放入1键";
    drawPanel("技能", rows, game.menu.selection);
  }

  /**
   * Scene 33: continue or back to the title; once the title is chosen, it opens after waitTicks.
   */
  final void drawGameOver()
  {
    drawPanel("游戏结束", new String[] { "继续游戏", "返回标题" }, game.menu.page == 0 ? game.menu.selection : 1);
    if ((game.menu.page == 1) && (--control.waitTicks <= 0)) {
      game.menu.page = 0;
      game.openTitleMenu();
    }
  }
}
