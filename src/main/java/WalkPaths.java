/**
 * Walking paths of the hero (0), the companion (1), the NPCs (2 on) and the monsters (34 on):
 * tile nodes, read from the end.
 */
final class WalkPaths
{
  boolean[] pathActive = new boolean[106];
  int[] pathLength = new int[106];
  int[][] pathNodes = new int[106][64];
}
