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
  Hud hud = new Hud();
  Cursor pauseMenu = new Cursor();
  Cursor cursor2 = new Cursor();
  Backpack bonusSet = new Backpack();
  Backpack bonusRates = new Backpack();
  DialoguePageState lineFont = new DialoguePageState();

  // Map contents and the script of the running event.
  Npc levelRef = new Npc();
  Npc[] npcs = new Npc[32];
  Monster[] monsters = new Monster[72];
  Door[] doors = new Door[72];
  HitBox[] events = new HitBox[128];
  Slot[] slots = new Slot[64];
  Item2[] items2 = new Item2[32];
  Effect[] effects = new Effect[2];
  PartyMember[] units;
  // The loaded map: its tiles (# wall, ~ water, . grass, = path), its size in tiles, and the
  // monsters, NPCs (kind x y) and exits (left top right bottom map x y) its file places.
  String[] tiles;
  int mapWidth;
  int mapHeight;
  int[][] mapMobs;
  int[][] mapNpcs;
  int[][] exits;
  int eventIndex;
  int stageIndex;
  boolean paused;
  boolean talking;
  int cameraX;
  int cameraY;
  int cameraRight;
  int cameraBottom;
  long startTime;
  long endTime;

  // Data tables.
  CharacterStats[] mobTypes;
  Item[] items;
  Skill[] skills;

  // Sprites.
  SceneState heroSprite = new SceneState();
  SceneState buttonLeft = new SceneState();
  SceneState buttonRight = new SceneState();
  SceneState buttonA = new SceneState();
  SceneState buttonB = new SceneState();
  SceneState buttonSelect = new SceneState();
  SceneState[] buttonArray = new SceneState[96];
  SceneState atkBoost = new SceneState();
  SceneState backButton = new SceneState();
  SceneState headMarker = new SceneState();
  SceneState armorValue = new SceneState();
  SceneState levelUpSprite = new SceneState();
  SceneState buffIcon = new SceneState();
  SceneState fontB = new SceneState();
  SceneState panelSprite = new SceneState();
  SceneState widgetSprite = new SceneState();
  SceneState tileSprite = new SceneState();
  SceneState mapSprite = new SceneState();
  SceneState effectSprite = new SceneState();

  // Images.
  Image backIcon;
  Image rightSoftkey;
  Image skipSoftkey;
  Image extraSoftkey;
  Image cursorImage;
  Image digitStrip;
  Image background;
  Image foreground;
  Image[] infoImages = new Image[15];
  Image[] heroImages = new Image[4];
  Image[] skillIcons = new Image[64];
  Image[] slotIcons = new Image[64];
  int[] skillIconRefs = new int[64];
  int[] slotIconRefs = new int[8];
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
      items2[i] = new Item2();
    }
    for (int i = 0; i < 72; i++) {
      monsters[i] = new Monster();
      doors[i] = new Door();
    }
    for (int i = 0; i < events.length; i++)
      events[i] = new HitBox();
    for (int i = 0; i < slots.length; i++)
      slots[i] = new Slot();
    for (int i = 0; i < 2; i++)
      effects[i] = new Effect();
    for (int i = 0; i < buttonArray.length; i++)
      buttonArray[i] = new SceneState();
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
    rows = Engine.readTable("/res/data/skills.txt");
    skills = new Skill[256];
    for (int i = 0; i < rows.length; i++) {
      Skill skill = new Skill();
      skill.iconIndex = Integer.parseInt(rows[i][1]);
      skills[Integer.parseInt(rows[i][0])] = skill;
    }
  }

  /**
   * Loads what the menus and play share, once: the softkeys and the slot summaries.
   */
  final void loadSharedResources()
  {
    for (int slot = 0; slot < 3; slot++) {
      byte[] save = ConfirmDialog.readRecord(new StringBuffer().append("hero").append(slot).append(".sav").toString());
      game.party[slot].level = 0;
      if (save != null) {
        PlayerState hero = new PlayerState();
        hero.load(save, 0);
        game.party[slot].level = hero.level;
        game.party[slot].heroType = hero.heroType;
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

  static short findNpcIndex(int id)
  {
    // TODO [events]
    return 0;
  }

  static void refreshView()
  {
    // TODO [events]
  }

  final short findMobIndex(int id, int from)
  {
    // TODO [events]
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
    doors[0].extra = Engine.readInt(data, 0);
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
    if (buttonArray[mob.type].objectCount == 0)
      Engine.loadSprite(mob.sprite, buttonArray[mob.type]);
  }

  final void movePlayer(int step, boolean walk)
  {
    // TODO [play]
  }

  final void resetMovement()
  {
    // TODO [play]
  }

  final boolean isHalted()
  {
    // TODO [play]
    return false;
  }

  final boolean tryHitMonsters(int power, int dx, int dy)
  {
    // TODO [play]
    return false;
  }

  final void onBonusExpired()
  {
    // TODO [play]
  }

  final void wander(int index)
  {
    // TODO [play]
  }

  final void moveMob(int index, int step)
  {
    // TODO [play]
  }

  final void fireShot(int index, int range, int height)
  {
    // TODO [play]
  }

  final void launchEffect(int fromX, int fromY, int toX, int toY, int kind, int index)
  {
    // TODO [play]
  }

  final void areaAttack(int index, int left, int top, int right, int bottom)
  {
    // TODO [play]
  }

  final void damageMob(int index)
  {
    // TODO [play]
  }

  final void onMobLanded(int index, int kind)
  {
    // TODO [play]
  }

  final void dropLoot(int index)
  {
    // TODO [play]
  }

  final void updateShots()
  {
    // TODO [play]
  }

  final void updateEffects()
  {
    // TODO [play]
  }

  final void updateCamera()
  {
    // TODO [play]
  }

  final void drawQuake()
  {
    // TODO [play]
  }

  final void openDialog(int index)
  {
    // TODO [events]
  }

  final void setFocus(int x, int y, int step)
  {
    // TODO [events]
  }

  final void showStartMessage(int mode)
  {
    // TODO [events]
  }

  final void runEventFx(int index)
  {
    // TODO [events]
  }

  final void resetMap()
  {
    // TODO [events]
  }

  final void transitionTick(int scene)
  {
    // TODO [events]
  }

  final void transitionTick2()
  {
    // TODO [events]
  }

  final void transitionFinish()
  {
    // TODO [events]
  }

  final void showMessage(int id, boolean confirm, boolean back)
  {
    // TODO [events]
  }

  final void drawEvent()
  {
    // TODO [events]
  }

  final void drawStats()
  {
    // TODO [menus]
  }

  final void drawTaskPanel()
  {
    // TODO [menus]
  }

  final void drawMainMenu()
  {
    // TODO [menus]
  }

  final void drawPauseMenu()
  {
    // TODO [menus]
  }

  final void drawStatus()
  {
    // TODO [menus]
  }

  final void drawItems()
  {
    // TODO [menus]
  }

  final void drawShop()
  {
    // TODO [menus]
  }

  final void drawSkills()
  {
    // TODO [menus]
  }

  final void drawGameOver()
  {
    // TODO [menus]
  }
}
