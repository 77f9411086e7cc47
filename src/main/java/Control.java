/**
 * Input and loading control: key cooldown, confirm press and hold, loading steps, waits and the
 * frame-time mode.
 */
final class Control
{
  int inputCooldown;
  int confirmTimer;
  boolean confirmHeld;
  int loadStep;
  int waitTicks;
  int slowMode;
  int eventIndex;
  int heroAction;
}
