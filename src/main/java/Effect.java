/**
 * A spell effect in flight, active until its animation reaches frameEnd.
 */
final class Effect
{
  boolean active;
  int frame;
  int frameEnd;
}
