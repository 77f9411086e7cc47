/**
 * The script rows of every event: type, arg1, arg2, arg3, flag, targetKind, flag2, count, index.
 */
final class ScriptData
{
  // TODO [events]
  static short[][] table = new short[0][9];
}
