import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The full-screen yes/no prompts (the sound question of scene 8, the link and exit prompts of
 * scenes 76 and 77) and the record store helpers. Each store holds one record, ID 1.
 */
final class ConfirmDialog
{
  GameCanvas canvas;
  int width;
  int height;
  Image[] softkeys;
  boolean acceptInput;
  int countdown;
  // Cleared to make the run loop open the "more games" link once and close the game.
  boolean linkDone = true;

  ConfirmDialog(GameCanvas canvas)
  {
    this.canvas = canvas;
  }

  /**
   * Opens the sound question. Keys are taken once the countdown of painted frames has run out.
   */
  final void init()
  {
    this.width = Engine.screen.width;
    this.height = Engine.screen.height;
    this.softkeys = new Image[2];
    for (int idx = 0; idx < 2; ++idx) {
      this.softkeys[idx] = loadImage(new StringBuffer().append("0").append(idx).toString());
    }
    this.countdown = 5;
    this.acceptInput = false;
  }

  final void paint(Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, this.width, this.height);
    g.setColor(0xFFFFFF);
    TextRenderer.getInstance().drawString(g, "是否开启声音？", this.width / 2, this.height / 2 - 10, Graphics.HCENTER | Graphics.TOP);
    TextRenderer.getInstance().drawString(g, "是", 4, this.height - 2, Graphics.LEFT | Graphics.BOTTOM);
    TextRenderer.getInstance().drawString(g, "否", this.width - 4, this.height - 2, Graphics.RIGHT | Graphics.BOTTOM);
    if (this.softkeys != null) {
      g.drawImage(this.softkeys[1], 0, this.height, Graphics.LEFT | Graphics.BOTTOM);
      g.drawImage(this.softkeys[0], this.width, this.height, Graphics.RIGHT | Graphics.BOTTOM);
    }
    if (this.countdown > 0) {
      this.countdown--;
    } else {
      this.acceptInput = true;
    }
  }

  /**
   * Closes the question: no more keys, and its images are dropped.
   */
  final void dismiss()
  {
    this.acceptInput = false;
    this.softkeys = null;
  }

  /**
   * Goes on to the splash (scene 10) with its images, and starts the music when the volume allows.
   */
  final void proceed()
  {
    SoundManager.setVolume(this.canvas.options.volume * 19);
    this.canvas.titleImage = Engine.loadImageFile("title.png");
    this.canvas.pressImage = Engine.loadImageFile("press.png");
    if (this.canvas.options.volume > 0) {
      SoundManager.play(0, true);
    }
    this.canvas.scene = 10;
  }

  static Image loadImage(String name)
  {
    return Engine.loadImageFile(new StringBuffer().append(name).append(".png").toString());
  }

  /**
   * Returns the record of the store, or null when there is none.
   */
  static byte[] readRecord(String name)
  {
    if (!recordExists(name))
      return null;
    try {
      RecordStore rs = RecordStore.openRecordStore(name, false);
      byte[] data = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
      rs.closeRecordStore();
      return data;
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

  /**
   * Writes the first length bytes as the store's record, replacing the one it held.
   */
  static void writeRecord(String name, byte[] data, int length)
  {
    try {
      RecordStore rs = RecordStore.openRecordStore(name, true);
      try {
        if (rs.getNumRecords() > 0) {
          rs.setRecord(1, data, 0, length);
        } else {
          rs.addRecord(data, 0, length);
        }
      } finally {
        rs.closeRecordStore();
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  static boolean recordExists(String name)
  {
    String[] names = RecordStore.listRecordStores();
    for (int i = 0; (names != null) && (i < names.length); i++) {
      if (names[i].equals(name))
        return true;
    }
    return false;
  }

  static void delete(String name)
  {
    try {
      RecordStore.deleteRecordStore(name);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
