/**
 * The dialog page being typed out: its lines, the line on top, the phase and the characters shown.
 */
final class DialoguePageState
{
  String[] lines = new String[16];
  int lineCount;
  int line;
  int phase;
  int chars;
}
