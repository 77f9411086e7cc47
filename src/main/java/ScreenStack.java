/**
 * The canvas's stack of scenes to return to.
 */
final class ScreenStack
{
  /**
   * Empties the stack: a map change leaves nothing to return to.
   */
  static void flush()
  {
    Engine.world.game.stackSize = 0;
  }
}
