/*
 * Covers the options record written by the first GameCanvas start and read back by the next one.
 * It also round-trips the Engine byte helpers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
  @Test
  public void firstStartWritesTheOptionsAndTheNextStartReadsThem() throws Exception
  {
    Emulator.start();
    // Clearing the stored record makes Emulator.fresh take the first-start path that writes a new
    // one.
    Emulator.forget("gblade_option.cfg");
    GameCanvas game = Emulator.fresh();
    assertEquals(8, game.scene);
    byte[] record = ConfirmDialog.readRecord("gblade_option.cfg");
    assertNotNull(record);
    assertEquals(23, record.length);
    assertEquals(2, Engine.readShort(record, 0));
    assertEquals(5, Engine.readShort(record, 6));

    game.options.volume = 4;
    game.options.speed = 1;
    game.saveOptions();
    // A second fresh canvas must pick up the values written by saveOptions.
    GameCanvas next = Emulator.fresh();
    assertEquals(4, next.options.volume);
    assertEquals(1, next.options.speed);
    assertTrue(next.options.showTips == 1);
  }

  @Test
  public void byteHelpersRoundTrip()
  {
    byte[] data = new byte[12];
    // -2 checks the sign comes back, and 32767 is the largest value a signed short holds.
    Engine.writeShort(data, 0, -2);
    Engine.writeShort(data, 2, 32767);
    // -100000 is outside short range, so it needs the four-byte int helpers.
    Engine.writeInt(data, 4, -100000);
    Engine.writeBoolean(data, 8, true);
    Engine.writeBoolean(data, 9, false);
    assertEquals(-2, Engine.readShort(data, 0));
    assertEquals(32767, Engine.readShort(data, 2));
    assertEquals(-100000, Engine.readInt(data, 4));
    assertTrue(Engine.readBoolean(data, 8));
    assertTrue(!Engine.readBoolean(data, 9));
  }
}
