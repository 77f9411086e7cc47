/**
 * Walking paths of the NPCs and the companion: tile nodes, read from the end.
 */
final class Hud
{
  boolean[] pathActive = new boolean[16];
  int[] pathLength = new int[16];
  int[][] pathNodes = new int[16][64];
}
