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
    // TODO [slots]
  }

  /**
   * Loads what the menus and play share, once: the softkeys and the slot summaries.
   */
  final void loadSharedResources()
  {
    // TODO [slots]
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

  final int flagIndex(int id)
  {
    // TODO [slots]
    return 0;
  }

  final void applyPlayerData()
  {
    // TODO [slots]
  }

  final void refreshStats()
  {
    // TODO [slots]
  }

  final void recalcStats()
  {
    // TODO [play]
  }

  final void loadMap()
  {
    // TODO [slots]
  }

  final void loadMapObjects()
  {
    // TODO [slots]
  }

  final void restoreMapObjects()
  {
    // TODO [slots]
  }

  final void loadNpcs()
  {
    // TODO [slots]
  }

  final void addMob(int index)
  {
    // TODO [play]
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
