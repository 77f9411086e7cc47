/**
 * Plain record with no behavior. SceneState stores these in its bullets array.
 */
final class TimedEvent
{
  byte kind;
  short delay;
  int timestamp;
}
