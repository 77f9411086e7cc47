/*
 * Checks play on map 1002: walking and walls, sword swings and their rewards, a skill's mana,
 * cooldown and hit, monsters hurting the hero until the game is over, level-ups, the damage
 * formulas, a full bag and cooldowns shared between slots. alone() leaves one monster of a chosen
 * type next to the hero, so hits and rewards come from that monster only. Some tests call
 * GameWorld and GameLogic methods directly instead of pressing keys, to check exact numbers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest
{
  /** Only monster 0 stays on the map, of the type given, dx to the right of the hero. */
  private Monster alone(GameCanvas game, int type, int dx) throws Exception
  {
    final GameWorld world = Engine.world;
    Emulator.serially(() -> {
      // With the count at 1, only slot 0 takes part. reset clears what the slot held before, and
      // home is set to the spawn point.
      world.counts.mobCount = 1;
      Monster mob = world.monsters[0];
      mob.reset(0);
      mob.type = (short)type;
      mob.state = 3;
      mob.timer = 100;
      mob.x = mob.homeX = game.player.posX + dx;
      mob.y = mob.homeY = game.player.posY;
      world.addMob(0);
    });
    return world.monsters[0];
  }

  @Test
  public void arrowsWalkTheHeroUntilAWallStopsHim() throws Exception
  {
    GameCanvas game = Emulator.play();
    // State 0 is the state a killed monster ends in, so this one stays out of the way.
    alone(game, 0, 400).state = 0;
    int x = game.player.posX;
    Emulator.hold(game, -4, 5);
    assertTrue(game.player.posX > x + 12);
    assertEquals(0, game.player.facing);
    // The hero starts on row 21 at x 44; the wall is column 0 (x 0..15).
    Emulator.hold(game, -3, 30);
    assertEquals(4, game.player.facing);
    // The wall column covers x 0 to 15, so the hero stops with x between 16 and 23, and a point 6
    // px to his left is blocked.
    assertTrue(game.player.posX >= 16);
    assertTrue(game.player.posX < 24);
    assertTrue(Engine.world.blocks(game.player.posX - 6, game.player.posY));
  }

  @Test
  public void swingsKillAMonsterForExperienceGoldAndLoot() throws Exception
  {
    GameCanvas game = Emulator.play();
    Monster mob = alone(game, 0, 30);
    mob.loot = 100;
    int exp = game.player.exp;
    int gold = game.player.gold;
    int used = game.player.bags[0].used;
    for (int i = 0; (i < 12) && (mob.state != 0); i++)
      Emulator.press(game, new int[] { -5, -5, -5, -5 });
    Emulator.frames(game, 20);
    assertEquals(0, mob.state);
    // Experience must rise, except above level 59, where no gain is also accepted.
    assertTrue(game.player.exp > exp || game.player.level > 59);
    // The kill pays 12 gold and adds exactly one item to bag 0, with one drop counted in the
    // battle state.
    assertEquals(gold + 12, game.player.gold);
    assertEquals(used + 1, game.player.bags[0].used);
    assertEquals(1, Engine.world.battle.itemCount);
  }

  @Test
  public void skillSpendsManaStartsTheCooldownAndHits() throws Exception
  {
    GameCanvas game = Emulator.play();
    Monster mob = alone(game, 1, 45);
    int mp = game.player.mp;
    // Key 49 uses the skill in slot 0. The hero casts in state 10, and the skill costs 10 mana and
    // starts slot 0's cooldown.
    Emulator.press(game, new int[] { 49 });
    assertEquals(10, game.player.state);
    assertEquals(mp - 10, game.player.mp);
    assertTrue(Engine.world.bonusSet.cooldowns[0] > 0);
    for (int i = 0; (i < 60) && (game.player.state == 10); i++)
      Emulator.frames(game, 1);
    assertEquals(3, game.player.state);
    // A type 1 monster starts at 600 HP, as the damage test's numbers show.
    assertTrue(mob.hp < 600);
    // A second use waits for the cooldown.
    Emulator.press(game, new int[] { 49 });
    assertEquals(3, game.player.state);
  }

  @Test
  public void monstersHitTheHeroUntilHeFallsAndTheGameIsOver() throws Exception
  {
    GameCanvas game = Emulator.play();
    // Timer 0 lets the monster attack at once; at 50 HP the hero falls within 200 frames.
    alone(game, 1, 20).timer = 0;
    game.player.hp = 50;
    for (int i = 0; (i < 200) && (game.scene != 33); i++)
      Emulator.frames(game, 1);
    assertEquals(33, game.scene);
    assertEquals(0, game.player.hp);
  }

  @Test
  public void levelUpAtTheThreshold() throws Exception
  {
    GameCanvas game = Emulator.play();
    final PlayerState p = game.player;
    final int level = p.level;
    final int next = p.nextExp;
    final int points = p.statPoints;
    Emulator.serially(() -> p.exp = next - 1);
    Emulator.frames(game, 3);
    assertEquals(level, p.level);
    Emulator.serially(() -> p.exp = next + 5);
    Emulator.frames(game, 3);
    assertEquals(level + 1, p.level);
    // Exp set to next + 5 gives one level with 5 exp carried over, 4 stat points and a refill of
    // HP.
    assertEquals(5, p.exp);
    assertEquals(points + 4, p.statPoints);
    assertEquals(p.maxHp, p.hp);
  }

  @Test
  public void damageFollowsAttackAndDefence() throws Exception
  {
    GameCanvas game = Emulator.play();
    Monster mob = alone(game, 1, 300);
    game.player.attack = 200;
    Engine.world.actionBar.hitMode = 50;
    Engine.world.damageMob(0);
    // The first hit takes 40 from 600, leaving 560.
    assertEquals(600 - (100 - 60), mob.hp);
    Engine.world.actionBar.hitMode = 0;
    game.player.attack = 10;
    Engine.world.damageMob(0);
    // With attack 10 and hitMode 0, the hit still takes 1.
    assertEquals(600 - 40 - 1, mob.hp);
    int hp = game.player.hp;
    game.player.defense = 100;
    Engine.world.hurtPlayer(160);
    // Defence 100 turns 160 into 110 lost; a second hit straight after takes nothing.
    assertEquals(hp - 110, game.player.hp);
    Engine.world.hurtPlayer(160);
    assertEquals(hp - 110, game.player.hp);
  }

  @Test
  public void dropIntoAFullBagIsRefused() throws Exception
  {
    GameCanvas game = Emulator.play();
    for (int k = 0; k < 2; k++)
      for (int l = 0; l < 24; l++)
        game.player.bags[k].amounts[l] = 20;
    // Item 70 is refused while every slot holds 20, and it takes the first slot freed, bag 1 slot
    // 5.
    assertFalse(GameLogic.addItem(70, 1));
    game.player.bags[1].amounts[5] = 0;
    assertTrue(GameLogic.addItem(70, 1));
    assertEquals(70, game.player.bags[1].itemIds[5]);
  }

  @Test
  public void cooldownIsSharedBySlotsOfTheSameSkill() throws Exception
  {
    GameCanvas game = Emulator.play();
    PlayerState p = game.player;
    p.skillSlots[3].skillId = 1;
    p.skillSlots[3].kind = 0;
    p.skillSlots[4].skillId = 2;
    GameLogic.setCooldown(0, 4);
    // The cooldown of 60 is set on slot 0 and on slot 3, which holds skill 1 of kind 0, but not on
    // slot 4 with skill 2.
    assertEquals(60, Engine.world.bonusSet.cooldowns[0]);
    assertEquals(60, Engine.world.bonusSet.cooldowns[3]);
    assertEquals(0, Engine.world.bonusSet.cooldowns[4]);
  }
}
