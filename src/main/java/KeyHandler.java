/**
 * Keys of play, dialog and the in-game screens.
 */
final class KeyHandler
{
  final void handleGameKey(int keyCode)
  {
    // TODO [play]
  }

  final void handleAction(int action)
  {
    // TODO [play]
  }

  final void handleDialogKey(int keyCode)
  {
    // TODO [events]
  }

  final void handleMapKey(int keyCode)
  {
    // TODO [menus]
  }

  static void handleStatusKey(int keyCode)
  {
    // TODO [menus]
  }

  static void handleItemsKey(int keyCode)
  {
    // TODO [menus]
  }

  static void handleShopKey(int keyCode)
  {
    // TODO [menus]
  }

  static void handleSkillsKey(int keyCode)
  {
    // TODO [menus]
  }
}
