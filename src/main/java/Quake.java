/**
 * Screen shake: frames left.
 */
final class Quake
{
  int remaining;
}
