/*
 * Checks sprite loading, frame animation and image lookup after Emulator.start. The first test
 * advances a packed animation state from 0 by repeated animateFrame calls. Engine.frameIndex and
 * Engine.frameTick read the frame and tick parts of that state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SpriteTest
{
  @Test
  public void packedStateReachesTheEndFrameAfterTheDelays() throws Exception
  {
    Emulator.start();
    SpriteSheet hero = new SpriteSheet();
    Engine.loadSprite(900, hero);
    // Action 1 has four frames of two draws each.
    int end = Engine.actionLength(hero, 1, 4);
    assertEquals(4, end);
    Image screen = Image.createImage(240, 320);
    int state = 0;
    int draws = 0;
    // Stops once the frame part equals actionLength's result, so draws counts calls: four frames
    // at two draws each gives 8.
    while (Engine.frameIndex(state) != end) {
      state = Engine.animateFrame(hero, 100, 100, 1, 4, state, screen.getGraphics());
      draws++;
    }
    assertEquals(8, draws);
    // Reaching the end frame leaves the tick part at zero.
    assertEquals(0, Engine.frameTick(state));
    // A played-out state stays on the end frame.
    assertEquals(end, Engine.animateFrame(hero, 100, 100, 1, 4, state, screen.getGraphics()));
  }

  @Test
  public void releasedSpriteLoadsAgain() throws Exception
  {
    Emulator.start();
    SpriteSheet box = new SpriteSheet();
    Engine.loadSprite(16, box);
    assertEquals(1, box.imageCount);
    // After release, imageCount is 0 and actionLength returns 0; reloading id 16 must give 3
    // again.
    Engine.releaseSprite(box);
    assertEquals(0, box.imageCount);
    assertEquals(0, Engine.actionLength(box, 0, 0));
    Engine.loadSprite(16, box);
    assertEquals(3, Engine.actionLength(box, 0, 0));
  }

  @Test
  public void imageNameResolvesToItsResource() throws Exception
  {
    Emulator.start();
    Image info = Engine.loadImage("info", 12);
    assertNotNull(info);
    assertEquals(40, info.getWidth());
  }
}
