/*
 * Covers the screens before play: the sound question and splash, the title menu and the screens it
 * opens, settings kept in the option record, help pages, the exit prompt, pausing, taps on the
 * title strip, Chinese text drawing and the record-store helpers. Each test starts from a fresh
 * canvas, which opens on the sound question (scene 8). title() answers the question and leaves the
 * splash, giving a canvas on the title menu (scene 11) with sound off. Settings and the sound
 * choice must outlive the canvas, and the fresh canvases here are what check that.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class FrontEndTest
{
  /** A fresh canvas taken past the sound question with the right softkey (sound off). */
  private GameCanvas title() throws Exception
  {
    GameCanvas game = Emulator.fresh();
    Emulator.frames(game, 6);
    // -7 answers the sound question, and -5 leaves the splash (scene 10).
    Emulator.press(game, new int[] { -7, -5 });
    assertEquals(11, game.scene);
    return game;
  }

  @Test
  public void soundQuestionSavesTheChoiceAndShowsTheSplash() throws Exception
  {
    GameCanvas game = Emulator.fresh();
    assertEquals(8, game.scene);
    Emulator.frames(game, 6);
    // The left softkey (-6) turns sound on and stores the short 2 at offset 0 of
    // gblade_option.cfg; -7 stores 0.
    Emulator.press(game, new int[] { -6 });
    assertEquals(10, game.scene);
    assertNotNull(game.titleImage);
    assertEquals(2, Engine.readShort(ConfirmDialog.readRecord("gblade_option.cfg"), 0));
    Emulator.press(game, new int[] { -5 });
    assertEquals(11, game.scene);

    game = Emulator.fresh();
    Emulator.frames(game, 6);
    Emulator.press(game, new int[] { -7 });
    assertEquals(0, Engine.readShort(ConfirmDialog.readRecord("gblade_option.cfg"), 0));
  }

  @Test
  public void titleMenuWrapsAndOpensEachEntry() throws Exception
  {
    GameCanvas game = title();
    // The title has entries 0 to 5: left from 0 wraps to 5, and right twice goes 5 to 0 to 1.
    Emulator.press(game, new int[] { -3 });
    assertEquals(5, game.menu.selection);
    Emulator.press(game, new int[] { -4, -4 });
    assertEquals(1, game.menu.selection);
    // The scene each entry opens, indexed by entry. Entry 1 has none listed and is skipped; every
    // other entry must lead back to the title on -7.
    int[] scenes = { 17, -1, 15, 14, 57, 77 };
    for (int entry = 0; entry < 6; entry++) {
      if (entry == 1)
        continue;
      game = title();
      for (int i = 0; i < entry; i++)
        Emulator.press(game, new int[] { -4 });
      Emulator.press(game, new int[] { -5 });
      assertEquals(scenes[entry], game.scene);
      Emulator.press(game, new int[] { -7 });
      assertEquals(11, game.scene);
    }
  }

  @Test
  public void settingsWrapAndAreReadOnTheNextStart() throws Exception
  {
    GameCanvas game = title();
    // Right twice reaches entry 2, the settings screen (15).
    Emulator.press(game, new int[] { -4, -4, -5 });
    assertEquals(15, game.scene);
    // Volume ranges from 0 to 5: it reads 5 here, and right then wraps it to 0.
    Emulator.press(game, new int[] { -3 });
    assertEquals(5, game.options.volume);
    Emulator.press(game, new int[] { -4 });
    assertEquals(0, game.options.volume);
    game.options.speed = 5;
    // Speed set to 5 wraps to 0 on right, then left twice goes 0 to 5 to 4.
    Emulator.press(game, new int[] { -2, -4 });
    assertEquals(0, game.options.speed);
    Emulator.press(game, new int[] { -3, -3 });
    assertEquals(4, game.options.speed);
    Emulator.press(game, new int[] { -7 });
    assertEquals(11, game.scene);
    // A new canvas reads the record written when settings were left, so it starts at volume 0 and
    // speed 4.
    GameCanvas next = Emulator.fresh();
    assertEquals(0, next.options.volume);
    assertEquals(4, next.options.speed);
  }

  @Test
  public void helpTabsTopicsAndScrolling() throws Exception
  {
    GameCanvas game = title();
    Emulator.press(game, new int[] { -4, -4, -4, -5 });
    assertEquals(14, game.scene);
    Emulator.press(game, new int[] { -5, -4 });
    assertEquals(1, game.menu.page);
    assertEquals(1, game.menu.topic);
    Emulator.press(game, new int[] { -2, -2, -2, -2 });
    assertEquals(3, game.menu.scrollLine);
    // -7 on a topic page goes back to page 0 but stays in help; leaving help takes a second -7.
    Emulator.press(game, new int[] { -7 });
    assertEquals(0, game.menu.page);
    Emulator.press(game, new int[] { -2, -5, -4, -4 });
    assertEquals(1, game.menu.tab);
    assertEquals(2, game.menu.topic);
    Emulator.press(game, new int[] { -7, -7 });
    assertEquals(11, game.scene);
  }

  @Test
  public void exitPromptGoesBackOnTheRightSoftkey() throws Exception
  {
    GameCanvas game = title();
    // Left wraps the selection to entry 5, the exit prompt (77).
    Emulator.press(game, new int[] { -3, -5 });
    assertEquals(77, game.scene);
    Emulator.press(game, new int[] { -7 });
    assertEquals(11, game.scene);
  }

  @Test
  public void pauseShowsThePromptAndConfirmResumes() throws Exception
  {
    GameCanvas game = title();
    // While paused, the paint fills black, presses neither tick nor move the selection, and a tap
    // resumes, after which right moves from 0 to 1.
    game.hideNotify();
    Image frame = Image.createImage(240, 320);
    game.paint(frame.getGraphics());
    int[] pixel = new int[1];
    frame.getRGB(pixel, 0, 1, 0, 0, 1, 1);
    assertEquals(0, pixel[0] & 0xFFFFFF);
    long ticks = game.tickCount;
    Emulator.press(game, new int[] { -4 });
    assertEquals(ticks, game.tickCount);
    assertEquals(0, game.menu.selection);
    game.pointerPressed(100, 100);
    Emulator.press(game, new int[] { -4 });
    assertEquals(1, game.menu.selection);
  }

  @Test
  public void titleStripTapsWorkAsKeys() throws Exception
  {
    GameCanvas game = title();
    // Taps on the strip at y 290 act as keys: x 200 as right, x 20 as left (two taps go 1 to 0 to
    // 5) and x 120 as confirm, which opens entry 5.
    game.pointerPressed(200, 290);
    assertEquals(1, game.menu.selection);
    game.pointerPressed(20, 290);
    game.pointerPressed(20, 290);
    assertEquals(5, game.menu.selection);
    game.pointerPressed(120, 290);
    assertEquals(77, game.scene);
  }

  @Test
  public void fontDrawsTheChineseLabels() throws Exception
  {
    Emulator.start();
    Image image = Image.createImage(60, 14);
    javax.microedition.lcdui.Graphics g = image.getGraphics();
    g.setColor(0);
    g.fillRect(0, 0, 60, 14);
    g.setColor(0xFFFFFF);
    // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4).
    TextRenderer.getInstance().drawString(g, "开始游戏", 0, 0, 20);
    int[] pixels = new int[60 * 14];
    image.getRGB(pixels, 0, 60, 0, 0, 60, 14);
    int lit = 0;
    int right = 0;
    for (int i = 0; i < pixels.length; i++) {
      if ((pixels[i] & 0xFFFFFF) == 0xFFFFFF) {
        lit++;
        right = Math.max(right, i % 60);
      }
    }
    assertTrue(lit > 40);
    // The four glyphs must light over 40 pixels, with the rightmost one in columns 37 to 47.
    assertTrue((right > 36) && (right < 48));
  }

  @Test
  public void recordHelpersReadNothingMissingAndOverwrite() throws Exception
  {
    Emulator.start();
    // A record that was never written reads as null and is reported as absent.
    assertNull(ConfirmDialog.readRecord("nothing.sav"));
    assertFalse(ConfirmDialog.recordExists("nothing.sav"));
    ConfirmDialog.writeRecord("twice.sav", new byte[] { 1, 2, 3 }, 3);
    // The second write gives a length of 1, so it replaces the record: only byte 7 is kept, and
    // the earlier three bytes are gone.
    ConfirmDialog.writeRecord("twice.sav", new byte[] { 7, 8 }, 1);
    byte[] data = ConfirmDialog.readRecord("twice.sav");
    assertEquals(1, data.length);
    assertEquals(7, data[0]);
  }
}
