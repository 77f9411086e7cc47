/**
 * The play session: save slot, map and chapter, the view point, play time and the script and
 * dialog in use.
 */
final class Session
{
  short slot;
  int chapter;
  int mapId;
  int viewX;
  int viewY;
  int lastX;
  int lastY;
  int sceneTime;
  int totalTime;
  boolean useSavedMap;
  boolean locked;
  short[][] script;
  String[] dialog;
  int targetIndex;
  int targetId;
}
