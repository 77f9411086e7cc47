/**
 * Menu state: the title, help, settings and about screens (GameCanvas.menu), the game menu
 * (gameMenu) and the system menu.
 */
final class Cursor
{
  int selection;
  int tab;
  int page;
  int topic;
  int line;
  int scrollLine;
  int scrollX;
  int scrollY;
  int cursor;
  int timer;
  int fadeTick;
  int blinkTick;
  int mode;
  int step;
  int frame;
  int frameEnd;
  int unlocked;

  final void reset(int resetValue)
  {
    selection = tab = page = topic = line = scrollLine = resetValue;
    scrollX = scrollY = cursor = timer = fadeTick = blinkTick = resetValue;
    mode = step = frame = frameEnd = unlocked = resetValue;
  }
}
