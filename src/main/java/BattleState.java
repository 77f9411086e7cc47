/**
 * Play and script state of the frame: camera speed and waits, the script's work values, the HUD
 * item messages, the level-up animation and the transition countdown.
 */
final class BattleState
{
  int speedCap = 6;
  int waitTimer;
  int waitParam;
  int waitFrames;
  int viewDelay;
  int viewMode;
  int subStep;
  int curX;
  int curY;
  int overlay;
  int shakeTimer;
  int hudMode;
  int zoomMode;
  int zoomLock;
  int eventFlag;
  int cooldownB;
  int blinkTimer;
  int levelUpFrame;
  int levelUpEnd;
  int transitionFrames;
  int[] frames = new int[3];
  int[] frameEnds = new int[3];
  int itemCount;
  short[] itemIcons = new short[3];
  int[] itemTimers = new int[3];
  String[] itemLabels = new String[3];
  String message;
  int messageTimer;
  javax.microedition.lcdui.Image messageIcon;
}
