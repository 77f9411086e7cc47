/**
 * The hero's fight state: locks, the dash, the charge, the combo, the weapon and the head marker.
 */
final class BattleInfo
{
  int actionLock;
  int dashing;
  int knockback;
  int chargeState;
  int comboCount;
  int trailStartX;
  int trailStartY;
  int weaponType;
  int weaponLevel;
  int markerState;
  int markerFrames;
}
