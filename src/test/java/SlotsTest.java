/*
 * Covers the three save slots and what they keep: a new game on an empty slot, saving then
 * continuing, the slot cursor, the hero's save format, monsters written by saveMobs and read back
 * by restoreMapObjects, and a new game after going back to the title. slots() removes hero0.sav to
 * hero2.sav and mobinfo.sav, so that each test starts on a slot screen with no saves.
 * waitForPlay() waits while the canvas shows scene 12 or 41, which come before play, then accepts
 * either plain play or the opening event.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SlotsTest
{
  /** A fresh canvas on the slot screen, the saves of earlier tests removed. */
  private GameCanvas slots() throws Exception
  {
    Emulator.start();
    for (int slot = 0; slot < 3; slot++)
      Emulator.forget("hero" + slot + ".sav");
    Emulator.forget("mobinfo.sav");
    GameCanvas game = Emulator.fresh();
    Emulator.frames(game, 6);
    Emulator.press(game, new int[] { -7, -5, -5 });
    assertEquals(17, game.scene);
    return game;
  }

  /** Waits out the loading; a new game then opens with its event (scene 28). */
  private void waitForPlay(GameCanvas game) throws Exception
  {
    for (int i = 0; (i < 40) && ((game.scene == 12) || (game.scene == 41)); i++)
      Emulator.frames(game, 1);
    assertTrue((game.scene == 25) || (game.scene == 28));
  }

  @Test
  public void newGameOnAnEmptySlotReachesPlayOnTheFirstMap() throws Exception
  {
    GameCanvas game = slots();
    // Down picks slot 1. A new hero starts at level 40 with bag 0 slot 0 empty, and 35 then leaves
    // scene 12 for play.
    Emulator.press(game, new int[] { -2, -5 });
    assertEquals(12, game.scene);
    assertEquals(1, Engine.world.session.slot);
    assertEquals(40, game.player.level);
    assertEquals(0, game.player.bags[0].itemIds[0]);
    Emulator.press(game, new int[] { 35 });
    waitForPlay(game);
    assertEquals(1002, Engine.world.level.mapId);
    assertEquals(44, game.player.posX);
    // A new game starts on map 1002 at (44, 348) with three monsters.
    assertEquals(348, game.player.posY);
    assertEquals(3, Engine.world.counts.mobCount);
  }

  @Test
  public void savedSlotShowsItsLevelAndContinueRestoresTheHero() throws Exception
  {
    GameCanvas game = slots();
    // Slot 0 gets a new game; the hero is then changed and saved by hand.
    Emulator.press(game, new int[] { -5, 35 });
    waitForPlay(game);
    game.player.level = 45;
    game.player.posX = 100;
    game.player.posY = 120;
    game.saveHeroSave();

    game = Emulator.fresh();
    Emulator.frames(game, 6);
    Emulator.press(game, new int[] { -7, -5, -5 });
    // The slot screen reads each save's level, and an empty slot shows 0.
    assertEquals(45, game.slotHeroes[0].level);
    assertEquals(0, game.slotHeroes[1].level);
    // Up wraps from 0 to 2 and down wraps back to 0; confirm on a saved slot goes to scene 41
    // before play.
    Emulator.press(game, new int[] { -1, -2, -5 });
    assertEquals(41, game.scene);
    waitForPlay(game);
    assertEquals(45, game.player.level);
    assertEquals(100, game.player.posX);
    assertEquals(120, game.player.posY);
    assertEquals(1002, Engine.world.level.mapId);
  }

  @Test
  public void slotCursorWrapsAndBackReturnsToTheTitle() throws Exception
  {
    GameCanvas game = slots();
    Emulator.press(game, new int[] { -1 });
    // The cursor spans slots 0 to 2: up from 0 gives 2, and down from 2 gives 0.
    assertEquals(2, game.menu.selection);
    Emulator.press(game, new int[] { -2 });
    assertEquals(0, game.menu.selection);
    Emulator.press(game, new int[] { -7 });
    assertEquals(11, game.scene);
  }

  @Test
  public void heroWithItemsInTwoBagsAndASkillSurvivesSaveAndLoad() throws Exception
  {
    Emulator.start();
    PlayerState hero = new PlayerState();
    hero.level = 7;
    hero.posX = -12;
    hero.bags[0].itemIds[3] = 80;
    hero.bags[0].amounts[3] = 5;
    hero.bags[0].names[3] = "生命药水";
    hero.bags[1].itemIds[23] = 70;
    hero.bags[1].amounts[23] = 1;
    hero.bags[1].gems[23][2] = 9;
    hero.bags[1].valid[23] = true;
    hero.skillSlots[2].skillId = 185;
    hero.skillSlots[2].kind = 2;
    hero.skills[0][1].level = 3;
    hero.eventDone[5] = true;
    byte[] data = new byte[10240];
    // save returns the number of bytes written; saving the loaded hero must give the same count.
    int length = hero.save(data, 0);

    PlayerState back = new PlayerState();
    // A slot with no label in the save has none after the load, whatever it held before.
    back.bags[0].names[4] = "皮甲";
    back.load(data, 0);
    assertEquals(length, back.save(new byte[10240], 0));
    assertEquals(7, back.level);
    // A negative x of -12 comes back unchanged, so the field is stored with its sign.
    assertEquals(-12, back.posX);
    assertEquals(5, back.bags[0].amounts[3]);
    assertEquals("生命药水", back.bags[0].names[3]);
    assertNull(back.bags[0].names[4]);
    assertEquals(70, back.bags[1].itemIds[23]);
    assertEquals(9, back.bags[1].gems[23][2]);
    assertTrue(back.bags[1].valid[23]);
    assertEquals(185, back.skillSlots[2].skillId);
    assertEquals(3, back.skills[0][1].level);
    assertTrue(back.eventDone[5]);
  }

  @Test
  public void restoreMapObjectsReadsWhatSaveMobsWrote() throws Exception
  {
    GameCanvas game = slots();
    Emulator.press(game, new int[] { -5, 35 });
    waitForPlay(game);
    final GameWorld world = Engine.world;
    // Monster 1 is moved to x 333 in state 1, and monster 2 is given flag 31 before both saves.
    // All 72 monsters are then reset, so anything after the restore came from the saves.
    Emulator.serially(() -> {
      world.monsters[1].x = 333;
      world.monsters[1].state = 1;
      world.monsters[2].flag = 31;
      GameLogic.saveMobs(0);
      GameLogic.saveMobs(1);
      for (int i = 0; i < 72; i++)
        world.monsters[i].reset(0);
      world.restoreMapObjects();
    });
    // Only two of the map's three monsters come back, and monster 1 keeps x 333 but returns in
    // state 0, with home x 260 and monster 0 at 300 HP.
    assertEquals(2, world.counts.mobCount);
    assertEquals(333, world.monsters[1].x);
    assertEquals(0, world.monsters[1].state);
    assertEquals(260, world.monsters[1].homeX);
    assertEquals(300, world.monsters[0].hp);
  }

  @Test
  public void newGameAfterGoingBackToTheTitleStartsAFreshHero() throws Exception
  {
    GameCanvas game = Emulator.play();
    int[] used = { game.player.bags[0].used, game.player.bags[1].used };
    GameLogic.addItem(80, 1);
    game.player.exp += 500;
    // The game menu's last row goes back to the title; its first row starts a game.
    Emulator.press(game, new int[] { -7, -3, -1, -5 });
    for (int i = 0; (i < 60) && (game.scene != 17); i++)
      Emulator.press(game, new int[] { -5 });
    // Down until slot 2, the slot Emulator.play used.
    for (int i = 0; (i < 3) && (game.menu.selection != 2); i++)
      Emulator.press(game, new int[] { -2 });
    Emulator.press(game, new int[] { -5 });
    assertEquals(12, game.scene);
    // The new hero's bags match those at the start of play, without the added potion, and his
    // event flags and next-exp threshold are back to a new hero's.
    assertEquals(used[0], game.player.bags[0].used);
    assertEquals(used[1], game.player.bags[1].used);
    assertTrue(!game.player.eventDone[2]);
    assertEquals(new PlayerState().nextExp, game.player.nextExp);
    Emulator.press(game, new int[] { 35 });
    for (int i = 0; (i < 40) && (game.scene != 28); i++)
      Emulator.frames(game, 1);
    assertEquals(28, game.scene);
    // A new game plays the opening event (2) again.
    assertEquals(2, Engine.world.eventIndex);
  }
}
