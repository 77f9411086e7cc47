/*
 * Exercises the game menu opened during play (scene 32) and the pages it leads to: stats, items,
 * skills and the system menu with saving, as well as the shop and the game-over screen. menu(row)
 * opens the game menu with -7, turns left to page 2 and moves down row times, so each row test
 * starts from the same list. Gold, bag contents and stat or skill points are set directly on the
 * PlayerState between presses, to reach each case without playing up to it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenusTest
{
  /** In play, the game menu opened on its main list at entry row. */
  private GameCanvas menu(int row) throws Exception
  {
    GameCanvas game = Emulator.play();
    // From page 0, left (-3) wraps to page 2.
    Emulator.press(game, new int[] { -7, -3 });
    assertEquals(32, game.scene);
    assertEquals(2, Engine.world.gameMenu.page);
    for (int i = 0; i < row; i++)
      Emulator.press(game, new int[] { -2 });
    return game;
  }

  @Test
  public void gameMenuTurnsItsPagesAndGoesBackToPlay() throws Exception
  {
    GameCanvas game = Emulator.play();
    Emulator.press(game, new int[] { -7 });
    assertEquals(32, game.scene);
    assertEquals(-1, Engine.world.gameMenu.mode);
    // The game menu has three pages: right goes 0 to 1 to 2 and wraps back to 0.
    Emulator.press(game, new int[] { -4 });
    assertEquals(1, Engine.world.gameMenu.page);
    Emulator.press(game, new int[] { -4, -4 });
    assertEquals(0, Engine.world.gameMenu.page);
    Emulator.press(game, new int[] { -7 });
    assertEquals(25, game.scene);
  }

  @Test
  public void systemPagesGoBackAsTheBackKeyReadsThem() throws Exception
  {
    // Row 3 opens the system menu (scene 1) on its page 1. The first -7 returns to page 0 with the
    // cursor at 0, and the second -7 returns to the game menu.
    GameCanvas game = menu(3);
    Emulator.press(game, new int[] { -5 });
    assertEquals(1, game.scene);
    assertEquals(1, Engine.world.systemMenu.page);
    Emulator.press(game, new int[] { -7 });
    assertEquals(0, Engine.world.systemMenu.page);
    assertEquals(0, Engine.world.systemMenu.cursor);
    Emulator.press(game, new int[] { -7 });
    assertEquals(32, game.scene);
  }

  @Test
  public void statPointsRaiseTheStatAndTheDerivedOnes() throws Exception
  {
    // Row 0 opens the stats page (scene 0).
    GameCanvas game = menu(0);
    Emulator.press(game, new int[] { -5 });
    assertEquals(0, game.scene);
    PlayerState p = game.player;
    int points = p.statPoints;
    int attack = p.attack;
    // One confirm spends one point: strength goes 80 to 81, and attack rises by 2.
    Emulator.press(game, new int[] { -5 });
    assertEquals(81, p.strength);
    assertEquals(points - 1, p.statPoints);
    assertEquals(attack + 2, p.attack);
    // Two rows down is vitality. Once points are 0, confirm leaves it at 81.
    Emulator.press(game, new int[] { -2, -2, -5 });
    assertEquals(81, p.vitality);
    p.statPoints = 0;
    Emulator.press(game, new int[] { -5 });
    assertEquals(81, p.vitality);
    Emulator.press(game, new int[] { -7 });
    assertEquals(32, game.scene);
  }

  @Test
  public void itemsAreDrunkOrWorn() throws Exception
  {
    // Row 1 opens the items page (scene 2). Item 80 lands in bag 0 slot 4, four rows down.
    GameCanvas game = menu(1);
    PlayerState p = game.player;
    GameLogic.addItem(80, 2);
    GameLogic.addItem(1, 1);
    p.hp = 10;
    Emulator.press(game, new int[] { -5 });
    assertEquals(2, game.scene);
    Emulator.press(game, new int[] { -2, -2, -2, -2, -5 });
    // HP going from 10 to 110 means item 80 restores 100, and the stack drops from 2 to 1.
    assertEquals(110, p.hp);
    assertEquals(1, p.bags[0].amounts[4]);
    int attack = p.attack;
    EntityTable bag = p.bags[0];
    // An equipment piece adds its base value plus bonus1 plus four per enchant (a shift by 2), so
    // a piece with base 10, bonus 3 and enchant 2 gives 10 + 3 + 8 = 21.
    int before = 10 + bag.bonus1[0] + (bag.enchants[0] << 2);
    int after = 18 + bag.bonus1[5] + (bag.enchants[5] << 2);
    Emulator.press(game, new int[] { -2, -5 });
    assertEquals(5, p.equipment[4].slot);
    // Wearing the piece in bag slot 5 puts 5 into equipment[4], and the attack swaps the old
    // piece's value for the new one's.
    assertEquals(attack - before + after, p.attack);
  }

  @Test
  public void shopSellsForGoldIntoABagWithRoom() throws Exception
  {
    GameCanvas game = Emulator.play();
    PlayerState p = game.player;
    // Marking event 1 done keeps its area from starting while the hero stands next to NPC 0, so
    // confirm talks to NPC 0 and opens the shop (26).
    p.eventDone[1] = true;
    p.posX = Engine.world.npcs[0].x + 10;
    p.posY = Engine.world.npcs[0].y + 10;
    Emulator.press(game, new int[] { -5 });
    assertEquals(26, game.scene);
    p.gold = 50;
    Emulator.press(game, new int[] { -5 });
    // The first ware costs 20 (50 to 30) and goes into bag 0 slot 4 as item 80.
    assertEquals(30, p.gold);
    assertEquals(80, p.bags[0].itemIds[4]);
    Emulator.press(game, new int[] { -2, -2, -5 });
    assertEquals(30, p.gold);
    // The third ware costs more than 30, so nothing changes and a not-enough-gold message is set.
    assertEquals("金币不足", Engine.world.battle.message);
    p.gold = 1000;
    // Amount 20 in all 48 slots of both bags counts as full, so even with 1000 gold the buy is
    // refused with a bag-full message.
    for (int k = 0; k < 2; k++)
      for (int l = 0; l < 24; l++)
        p.bags[k].amounts[l] = 20;
    Emulator.press(game, new int[] { -5 });
    assertEquals(1000, p.gold);
    assertEquals("背包已满", Engine.world.battle.message);
    Emulator.press(game, new int[] { -7 });
    assertEquals(25, game.scene);
  }

  @Test
  public void skillPointsRaiseASkillThatGoesIntoTheSlot() throws Exception
  {
    // Row 2 opens the skills page (27). One point raises skill [1][0] to level 1, and right then
    // sets it into slot 0 as skill 185 of kind 2.
    GameCanvas game = menu(2);
    PlayerState p = game.player;
    Emulator.press(game, new int[] { -5 });
    assertEquals(27, game.scene);
    p.skillPoints = 1;
    Emulator.press(game, new int[] { -2, -5 });
    assertEquals(0, p.skillPoints);
    assertEquals(1, p.skills[1][0].level);
    Emulator.press(game, new int[] { -4 });
    assertEquals(185, p.skillSlots[0].skillId);
    assertEquals(2, p.skillSlots[0].kind);
    Emulator.press(game, new int[] { -5 });
    // With no points left, confirm does not raise the level.
    assertEquals(1, p.skills[1][0].level);
  }

  @Test
  public void savingFromTheMenuKeepsTheHeroAndTheMonsters() throws Exception
  {
    // Row 4 saves: both records are written, and the system menu opens in mode 0.
    GameCanvas game = menu(4);
    Emulator.forget("hero2.sav");
    Emulator.forget("mobinfo.sav");
    Emulator.press(game, new int[] { -5 });
    assertEquals(1, game.scene);
    assertEquals(0, Engine.world.systemMenu.mode);
    assertTrue(ConfirmDialog.recordExists("hero2.sav"));
    assertTrue(ConfirmDialog.recordExists("mobinfo.sav"));
    // Three presses of -7 back out to the game menu, and row 5 (down from 4) goes to the title.
    Emulator.press(game, new int[] { -7, -7, -7 });
    assertEquals(32, game.scene);
    Emulator.press(game, new int[] { -2, -5 });
    assertEquals(11, game.scene);
  }

  @Test
  public void gameOverContinuesFromTheSaveOrGoesToTheTitle() throws Exception
  {
    GameCanvas game = Emulator.play();
    // Game over with no hero save: confirm shows message 0, which returns to game over (33) within
    // 30 frames.
    Emulator.serially(() -> game.scene = 33);
    Emulator.press(game, new int[] { -5 });
    assertEquals(31, game.scene);
    assertEquals(0, Engine.world.messageId);
    Emulator.frames(game, 30);
    assertEquals(33, game.scene);

    // With a save written, confirm reloads through a map change (70) and resumes play at full HP.
    game.saveHeroSave();
    game.player.hp = 0;
    Emulator.press(game, new int[] { -5 });
    assertEquals(70, game.scene);
    for (int i = 0; (i < 40) && (game.scene != 25); i++)
      Emulator.frames(game, 1);
    assertEquals(25, game.scene);
    assertEquals(game.player.maxHp, game.player.hp);

    Emulator.serially(() -> game.scene = 33);
    // Down then confirm on game over leads to the title (11).
    Emulator.press(game, new int[] { -2, -5 });
    for (int i = 0; (i < 30) && (game.scene != 11); i++)
      Emulator.frames(game, 1);
    assertEquals(11, game.scene);
  }
}
