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
  /**
   * Key handling treats states 3 and 4 as free to act; 9 is a sword chain, 10 the slot-0 skill and
   * 7 walking a path.
   */
  int state;
  int step;
  /**
   * Swings queued in a chain: confirm sets it to 1, and each further press during state 9 adds
   * one, up to 4.
   */
  int maxStep;
  int animFrame;
  int frameEnd;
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
  int nextExp = 100;
  int levelUps;
  int gold;
  int hp;
  /**
   * maxHp, maxMp, attack and defense are not written by transfer(), so a load leaves them as they
   * were.
   */
  int maxHp;
  int mp;
  int maxMp;
  int savedHp;
  int savedMp;
  int attack;
  int defense;
  int strength;
  int agility;
  int vitality;
  int intelligence;
  int spirit;
  int statPoints;
  int skillPoints;

  // Bags, special items, party, equipment and skills.
  int bagCount = 2;
  /**
   * bagCount is already 2 when this runs; changing it later does not resize the array.
   */
  EntityTable[] bags = new EntityTable[bagCount];
  int itemCount;
  short[] itemIds = new short[32];
  int refCount;
  short[] refIds = new short[32];
  short[] refCounts = new short[32];
  short[] refValues = new short[32];
  int memberCount;
  PartyMember[] members = new PartyMember[7];
  /**
   * Indexed by item category: wearing an item of category 2 to 5 fills equipment[category].
   */
  SelectionState[] equipment = new SelectionState[8];
  /**
   * Slot 0 is the one key 1 casts and the skills screen assigns.
   */
  SkillSlot[] skillSlots = new SkillSlot[8];
  Skill[][] skills = new Skill[2][32];
  short[] cooldowns = new short[12];

  // Events done, story flags and the maps reached.
  boolean[] eventDone = new boolean[128];
  boolean[] eventFlags = new boolean[128];
  boolean[] unlocked = new boolean[8];
  byte[] questData = new byte[16];

  /**
   * Puts an object in every slot of the bag, member, equipment, skill slot and skill arrays, since
   * transfer() and the screens use them directly.
   */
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

  // The record being written or read by transfer(), and the position in it.
  private byte[] record;
  private int at;
  private boolean saving;

  /**
   * Writes the hero from offset on and returns the number of bytes used.
   */
  final int save(byte[] data, int offset)
  {
    return transfer(data, offset, true);
  }

  /**
   * Reads the hero back from what save() wrote.
   */
  final void load(byte[] data, int offset)
  {
    transfer(data, offset, false);
  }

  /**
   * Saves or loads every kept field, in one order for both.
   */
  private int transfer(byte[] data, int offset, boolean save)
  {
    // When saving, each put writes the field and hands it back; when loading, it returns the
    // stored value. One call sequence serves both directions, so they share the byte layout, and a
    // new field needs one put here.
    this.record = data;
    this.at = offset;
    this.saving = save;
    heroType = put(heroType);
    mapId = put(mapId);
    posX = put(posX);
    posY = put(posY);
    spawnX = put(spawnX);
    spawnY = put(spawnY);
    returnMap = put(returnMap);
    returnX = put(returnX);
    returnY = put(returnY);
    prevMap = put(prevMap);
    facing = put(facing);
    level = put(level);
    exp = put(exp);
    expAcc = put(expAcc);
    nextExp = put(nextExp);
    levelUps = put(levelUps);
    gold = put(gold);
    hp = put(hp);
    mp = put(mp);
    strength = put(strength);
    agility = put(agility);
    vitality = put(vitality);
    intelligence = put(intelligence);
    spirit = put(spirit);
    statPoints = put(statPoints);
    skillPoints = put(skillPoints);
    for (int i = 0; i < bagCount; i++)
      at += saving ? bags[i].write(record, at) : bags[i].read(record, at);
    itemCount = put(itemCount);
    refCount = put(refCount);
    // These shorts take four bytes each; the cast on load restores them.
    for (int i = 0; i < 32; i++) {
      itemIds[i] = (short)put(itemIds[i]);
      refIds[i] = (short)put(refIds[i]);
      refCounts[i] = (short)put(refCounts[i]);
      refValues[i] = (short)put(refValues[i]);
    }
    memberCount = put(memberCount);
    for (int i = 0; i < 7; i++) {
      // Each member takes 1 + 4 × (1 + 4 + 1) = 25 bytes, 175 for all seven.
      members[i].joined = put(members[i].joined);
      for (int j = 0; j < 4; j++) {
        members[i].hasItem[j] = put(members[i].hasItem[j]);
        members[i].itemSlot[j] = put(members[i].itemSlot[j]);
        members[i].equipped[j] = put(members[i].equipped[j]);
      }
    }
    for (int i = 0; i < 8; i++) {
      equipment[i].itemId = put(equipment[i].itemId);
      equipment[i].slot = put(equipment[i].slot);
      equipment[i].level = put(equipment[i].level);
      equipment[i].count = put(equipment[i].count);
      skillSlots[i].skillId = put(skillSlots[i].skillId);
      skillSlots[i].kind = put(skillSlots[i].kind);
      skillSlots[i].level = put(skillSlots[i].level);
      skillSlots[i].exp = put(skillSlots[i].exp);
      skillSlots[i].enabled = put(skillSlots[i].enabled);
      unlocked[i] = put(unlocked[i]);
    }
    for (int i = 0; i < 2; i++) {
      for (int j = 0; j < 32; j++) {
        skills[i][j].level = put(skills[i][j].level);
        skills[i][j].learned = put(skills[i][j].learned);
      }
    }
    for (int i = 0; i < 128; i++) {
      eventDone[i] = put(eventDone[i]);
      eventFlags[i] = put(eventFlags[i]);
    }
    for (int i = 0; i < questData.length; i++)
      questData[i] = (byte)put(questData[i]);
    // Without the bags the record takes 1931 bytes: 26 leading ints (104), itemCount and refCount
    // (8), the short arrays (512), memberCount (4), members (175), equipment, slots and unlocked
    // (8 × 37 = 296), skills (512), events (256) and questData (64).
    return at - offset;
  }

  private int put(int value)
  {
    if (saving)
      Engine.writeInt(record, at, value);
    else
      value = Engine.readInt(record, at);
    at += 4;
    return value;
  }

  private boolean put(boolean value)
  {
    if (saving)
      Engine.writeBoolean(record, at, value);
    else
      value = Engine.readBoolean(record, at);
    at++;
    return value;
  }
}
