/**
 * The script rows of every event: type, arg1, arg2, arg3, flag, targetKind, flag2, count, index.
 */
final class ScriptData
{
  // Read from /res/data/script.txt by GameWorld.init.
  static short[][] table;
}
