/**
 * Pushes what was drawn so far to the screen at once.
 */
final class ScreenStack
{
  static void flush()
  {
    // TODO [events]
  }
}
