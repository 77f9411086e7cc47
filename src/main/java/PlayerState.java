/**
 * The hero: position and animation, stats, bags, party, equipment, skills and the event flags.
 * save() and load() write and read the hero<slot>.sav record.
 */
final class PlayerState
{
  // Position, facing and animation (packed frame state and its end frame).
  int posX;
  int posY;
  int spawnX;
  int spawnY;
  int returnX;
  int returnY;
  int mapId;
  int returnMap;
  int prevMap;
  int facing;
  int direction;
  int heading;
  int moveDir;
  int action;
  int frame;
  int state;
  int step;
  int maxStep;
  int animFrame;
  int target;
  int counter;
  int idle;
  int mode;
  int hurtTimer;
  int cooldown;
  int heroType;

  // Stats.
  int level;
  int exp;
  int expAcc;
  int nextExp;
  int levelUps;
  int gold;
  int hp;
  int maxHp;
  int mp;
  int maxMp;
  int savedHp;
  int savedMp;
  int strength;
  int agility;
  int vitality;
  int intelligence;
  int spirit;
  int statPoints;
  int skillPoints;

  // Bags, special items, party, equipment and skills.
  int bagCount = 2;
  EntityTable[] bags = new EntityTable[bagCount];
  int itemCount;
  short[] itemIds = new short[32];
  int refCount;
  short[] refIds = new short[32];
  short[] refCounts = new short[32];
  short[] refValues = new short[32];
  int memberCount;
  PartyMember[] members = new PartyMember[7];
  SelectionState[] equipment = new SelectionState[8];
  SkillSlot[] skillSlots = new SkillSlot[8];
  Skill[][] skills = new Skill[2][32];
  short[] cooldowns = new short[12];

  // Events done, story flags and the maps reached.
  boolean[] eventDone = new boolean[128];
  boolean[] eventFlags = new boolean[128];
  boolean[] unlocked = new boolean[8];
  byte[] questData = new byte[16];

  PlayerState()
  {
    for (int i = 0; i < bagCount; i++)
      bags[i] = new EntityTable();
    for (int i = 0; i < 7; i++)
      members[i] = new PartyMember();
    for (int i = 0; i < 8; i++) {
      equipment[i] = new SelectionState();
      skillSlots[i] = new SkillSlot();
    }
    for (int i = 0; i < 2; i++)
      for (int j = 0; j < 32; j++)
        skills[i][j] = new Skill();
  }

  final int save(byte[] data, int offset)
  {
    // TODO [slots]
    return 0;
  }

  final void load(byte[] data, int offset)
  {
    // TODO [slots]
  }
}
