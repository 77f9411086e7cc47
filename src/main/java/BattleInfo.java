/**
 * The hero's fight state: locks, the death fall, the charge, the combo, the weapon and the head
 * marker.
 */
final class BattleInfo
{
  int actionLock;
  int dying;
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
