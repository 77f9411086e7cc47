/**
 * A spell effect in flight from (x, y) to (toX, toY), active until its animation reaches
 * frameEnd; or a monster's shot, flying along angle for timer more frames.
 */
final class Effect
{
  boolean active;
  int frame;
  int frameEnd;
  int x;
  int y;
  int toX;
  int toY;
  int angle;
  int timer;
  int power;
}
