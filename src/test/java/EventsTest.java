/*
 * Drives the event system through the emulator: a new game's opening cut scene, an area event
 * started by walking, a map exit and its black transition, a message from the slot screen, an
 * event that waits on another, a script step that adds actors, and dialog paging. Some tests play
 * only by key presses, and others change state inside Emulator.serially so that no paint sees a
 * half-made change. Scene 25 is play, 28 a running event, 70 a map change and 31 a message. The
 * world is started once for every test, so tests that change event map ids or the event count set
 * them back at the end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class EventsTest
{
  /** Presses confirm until play resumes; returns whether the event screen came on the way. */
  private boolean confirmThrough(GameCanvas game) throws Exception
  {
    // Set once scene 72 has been seen, however many rounds follow.
    boolean notice = false;
    // Each round gives confirm and then three frames; 60 rounds bound the loop, and the assert
    // below catches an event that never ends.
    for (int i = 0; (i < 60) && (game.scene != 25); i++) {
      // The event screen takes confirm while it is held down.
      if (game.scene == 72) {
        notice = true;
        Emulator.hold(game, -5, 2);
      }
      Emulator.press(game, new int[] { -5 });
      Emulator.frames(game, 3);
    }
    assertEquals(25, game.scene);
    return notice;
  }

  @Test
  public void newGameOpensWithItsCutSceneWhichConfirmAdvances() throws Exception
  {
    Emulator.start();
    Emulator.forget("hero2.sav");
    GameCanvas game = Emulator.fresh();
    Emulator.frames(game, 6);
    // Keys in order: -7 answers the sound question, -5 leaves the splash, -5 opens the slot
    // screen, -1 wraps the cursor from slot 0 to slot 2, -5 picks that empty slot and 35 starts
    // the game.
    Emulator.press(game, new int[] { -7, -5, -5, -1, -5, 35 });
    for (int i = 0; (i < 40) && (game.scene != 28); i++)
      Emulator.frames(game, 1);
    assertEquals(28, game.scene);
    // Index 2 is the same event whose done flag Emulator.play sets so that it is skipped there.
    assertEquals(2, Engine.world.eventIndex);
    for (int i = 0; (i < 40) && !Engine.world.talking; i++)
      Emulator.frames(game, 1);
    // The dialog page is read only after talking is set, because the lines are filled when the
    // dialog opens.
    assertEquals("天空之门的封印又松动了……我得去看看", Engine.world.dialogPage.lines[0]);
    // True means the event screen (scene 72) came up on the way to play.
    assertTrue(confirmThrough(game));
    assertTrue(game.player.eventDone[2]);
    // These are effects of the opening event's script: skill [0][1] reaches level 1, and the NPC
    // with id 2 ends in state 0.
    assertEquals(1, game.player.skills[0][1].level);
    assertEquals(0, Engine.world.npcs[GameWorld.findNpcIndex(2)].state);
  }

  @Test
  public void areaEventFiresWhenTheHeroWalksIntoItsBox() throws Exception
  {
    GameCanvas game = Emulator.play();
    // The hero is placed below event 1's box, and three frames of up (-1) walk him into it.
    game.player.posX = 120;
    game.player.posY = 330;
    Emulator.hold(game, -1, 3);
    assertEquals(28, game.scene);
    assertEquals(1, Engine.world.eventIndex);
    // The villager's name is drawn under the dialog box, centred on x 37.
    for (int i = 0; (i < 40) && !Engine.world.talking; i++)
      Emulator.frames(game, 1);
    // The frame is painted into an offscreen 240 by 320 image on the event thread, so it cannot
    // overlap the emulator's own paint.
    final Image frame = Image.createImage(240, 320);
    Emulator.serially(() -> game.paint(frame.getGraphics()));
    int[] pixels = new int[40 * 14];
    // A 40 by 14 block from x 17 to 56 and y 63 to 76, centred on x 17 + 20 = 37.
    frame.getRGB(pixels, 0, 40, 17, 63, 40, 14);
    int lit = 0;
    for (int i = 0; i < pixels.length; i++)
      lit += (pixels[i] & 0xFFFFFF) == 0xFFFFFF ? 1 : 0;
    // More than 20 pure white pixels count as the name having been drawn.
    assertTrue(lit > 20);
    confirmThrough(game);
    assertTrue(game.player.eventDone[1]);
    // Done, it does not fire again.
    Emulator.hold(game, -2, 2);
    Emulator.hold(game, -1, 2);
    assertEquals(25, game.scene);
  }

  @Test
  public void mapExitLeadsToTheSecondMapAndBack() throws Exception
  {
    GameCanvas game = Emulator.play();
    // The hero stands beside an exit on map 1002, and six frames of right (-4) carry him into it,
    // which starts the map change.
    game.player.posX = 440;
    game.player.posY = 340;
    Emulator.hold(game, -4, 6);
    assertEquals(70, game.scene);
    for (int i = 0; (i < 100) && (game.scene != 25); i++)
      Emulator.frames(game, 1);
    assertEquals(1003, Engine.world.level.mapId);
    // He arrives on map 1003 at (30, 100); walking left from there leads back to 1002 with x again
    // at 440.
    assertEquals(30, game.player.posX);
    assertEquals(100, game.player.posY);
    Emulator.hold(game, -3, 6);
    for (int i = 0; (i < 100) && (game.scene != 25); i++)
      Emulator.frames(game, 1);
    assertEquals(1002, Engine.world.level.mapId);
    assertEquals(440, game.player.posX);
  }

  @Test
  public void slotStarShowsItsMessageAndReturns() throws Exception
  {
    Emulator.start();
    Emulator.forget("hero0.sav");
    GameCanvas game = Emulator.fresh();
    Emulator.frames(game, 6);
    // With hero0.sav removed, the cursor rests on the empty slot 0, and key 42 there shows message
    // 22, which returns to the slot screen (17) within 30 frames.
    Emulator.press(game, new int[] { -7, -5, -5, 42 });
    assertEquals(31, game.scene);
    assertEquals(22, Engine.world.messageId);
    Emulator.frames(game, 30);
    assertEquals(17, game.scene);
  }

  @Test
  public void eventWaitsForItsPrerequisite() throws Exception
  {
    GameCanvas game = Emulator.play();
    final PlayerState p = game.player;
    // Event 2 is moved off map 1002 by giving it map id 0, and both done flags are cleared. At
    // (120, 300), event 1 must not start while event 2 is still undone.
    Emulator.serially(() -> {
      p.eventDone[2] = false;
      p.eventDone[1] = false;
      Engine.world.events[2].mapId = 0;
      p.posX = 120;
      p.posY = 300;
    });
    Emulator.frames(game, 3);
    assertEquals(25, game.scene);
    Emulator.serially(() -> p.eventDone[2] = true);
    Emulator.frames(game, 3);
    assertEquals(28, game.scene);
    // Sets the map id back so that later tests see event 2 on map 1002 again.
    Engine.world.events[2].mapId = 1002;
  }

  @Test
  public void groupStepPlacesEveryActorOfItsCount() throws Exception
  {
    GameCanvas game = Emulator.play();
    final GameWorld world = Engine.world;
    final int npcs = world.counts.npcCount;
    Emulator.serially(() -> {
      // Three script rows for event 3. The second field of the first two is an actor id (5 and 6,
      // placed at x 100 and x 140), which the asserts below check.
      short[][] rows = { { 7, 5, 100, 300, 0, 0, 0, 1, 0 }, { 7, 6, 140, 300, 0, 0, 0, 0, 0 }, { 13, 0, 50, 0, 0, 0, 0, 0, 0 } };
      // The table is copied into a longer array because an array cannot grow, and scriptStart is
      // the old length, so event 3 reads exactly the three new rows.
      short[][] table = new short[ScriptData.table.length + 3][];
      System.arraycopy(ScriptData.table, 0, table, 0, ScriptData.table.length);
      System.arraycopy(rows, 0, table, ScriptData.table.length, 3);
      world.events[3].kind = 0;
      world.events[3].mapId = 1002;
      world.events[3].length = 3;
      world.events[3].scriptStart = ScriptData.table.length;
      ScriptData.table = table;
      // Raising the count to 4 makes event 3 visible to the event check; it is set back to 3 at
      // the end.
      world.counts.eventCount = 4;
    });
    Emulator.frames(game, 3);
    assertEquals(28, game.scene);
    assertEquals(npcs + 2, world.counts.npcCount);
    assertEquals(6, world.npcs[npcs + 1].id);
    // Both placing rows ran, and the script stands on its third row (index 2).
    assertEquals(2, world.stepIndex);
    world.counts.eventCount = 3;
  }

  @Test
  public void dialogTypesItsLinesInPhases() throws Exception
  {
    Emulator.start();
    GameWorld world = Engine.world;
    // The dialog is opened directly, without play; dialog 1 has three lines.
    world.openDialog(1);
    assertEquals(3, world.dialogPage.lineCount);
    world.talking = true;
    // From phase 0, a single confirm moves straight to phase 2.
    world.dialogPage.phase = 0;
    Engine.keyHandler.handleDialogKey(-5);
    assertEquals(2, world.dialogPage.phase);
    int stage = world.stepIndex;
    Engine.keyHandler.handleDialogKey(-5);
    assertEquals(2, world.dialogPage.line);
    assertEquals(0, world.dialogPage.phase);
    Engine.keyHandler.handleDialogKey(-5);
    Engine.keyHandler.handleDialogKey(-5);
    // Two more confirms finish the last line, and the event script advances by exactly one step.
    assertEquals(stage + 1, world.stepIndex);
  }

  @Test
  public void mapChangeHoldsBlackForThreeSeconds() throws Exception
  {
    GameCanvas game = Emulator.play();
    // The change is started directly; 12 frames later it is still black, with at least six
    // transition frames counted.
    Emulator.serially(() -> Engine.world.startMapChange(1003, 30, 100));
    Emulator.frames(game, 12);
    assertEquals(70, game.scene);
    assertTrue(Engine.world.battle.transitionFrames >= 6);
    // Moving startTime 3000 ms back stands in for the three-second wait; once the change ends,
    // startTime is cleared to 0.
    Emulator.serially(() -> Engine.world.startTime -= 3000);
    for (int i = 0; (i < 30) && (game.scene != 25); i++)
      Emulator.frames(game, 1);
    assertEquals(25, game.scene);
    assertEquals(0L, Engine.world.startTime);
  }
}
