/**
 * Fixed table of 24 slots kept as parallel arrays that share the same index.
 */
final class EntityTable
{
  short base;
  short[] xPos = new short[24];
  short[] yPos = new short[24];
  short[] xVel = new short[24];
  short[] yVel = new short[24];
  short[] hp = new short[24];
  short[] timerA = new short[24];
  short[] timerB = new short[24];

  short[][] frames = new short[24][3];
  short[][] extras = new short[24][3];

  private short[][] tags = new short[24][3];
  short[] counterA = new short[24];
  short[] counterB = new short[24];
  boolean[] active = new boolean[24];
  boolean dirty;
  boolean[] visible = new boolean[24];
  String[] labels = new String[24];

  public final void reset(int resetValue) {
    base = (byte)resetValue;
    dirty = false;
    for (int i = 0; i < 24; i++) {
      xPos[i] = (byte)resetValue;
      yPos[i] = (byte)resetValue;
      xVel[i] = (byte)resetValue;
      yVel[i] = (byte)resetValue;
      hp[i] = (byte)resetValue;
      timerA[i] = (byte)resetValue;
      timerB[i] = (byte)resetValue;
      for (int j = 0; j < 3; j++) {
        frames[i][j] = (byte)resetValue;
        extras[i][j] = (byte)resetValue;
        tags[i][j] = (byte)resetValue;
      }
      counterA[i] = (byte)resetValue;
      counterB[i] = (byte)resetValue;
      active[i] = false; visible[i] = false; labels[i] = null;
    }
  }

  /**
   * Layout: 1 byte for dirty, 2 for base, then 40 bytes per slot plus the label bytes. That gives
   * 3 + 24 x 40 = 963 bytes when no slot has a label. The buffer must be at least that large, and
   * the method returns the number of bytes written.
   */
  public final int write(byte[] buffer, int offset) {
    int original = offset;
    buffer[offset] = Display.toByte(dirty); offset++;
    Display.writeShort(buffer, offset, base); offset += 2;
    for (int i = 0; i < 24; i++) {
      buffer[offset] = Display.toByte(active[i]); offset++;
      buffer[offset] = Display.toByte(visible[i]); offset++;
      Display.writeShort(buffer, offset, xPos[i]); offset += 2;
      Display.writeShort(buffer, offset, yPos[i]); offset += 2;
      Display.writeShort(buffer, offset, xVel[i]); offset += 2;
      Display.writeShort(buffer, offset, yVel[i]); offset += 2;
      Display.writeShort(buffer, offset, hp[i]); offset += 2;
      Display.writeShort(buffer, offset, timerA[i]); offset += 2;
      Display.writeShort(buffer, offset, timerB[i]); offset += 2;
      Display.writeShort(buffer, offset, counterA[i]); offset += 2;
      Display.writeShort(buffer, offset, counterB[i]); offset += 2;
      for (int j = 0; j < 3; j++)
      {
        Display.writeShort(buffer, offset, frames[i][j]); offset += 2;
        Display.writeShort(buffer, offset, extras[i][j]); offset += 2;
        Display.writeShort(buffer, offset, tags[i][j]); offset += 2;
      }
      try {
        if (labels[i] == null) {
          Display.writeShort(buffer, offset, (short)0); offset += 2;
        }
        else {
          // The length is cast to short. A length of 0 or below is written as 0 with no bytes
          // after it.
          short len = (short)labels[i].getBytes("UTF-8").length;
          if (len <= 0) {
            Display.writeShort(buffer, offset, (short)0); offset += 2;
          } else {
            Display.writeShort(buffer, offset, len); offset += 2;
            System.arraycopy(labels[i].getBytes("UTF-8"), 0, buffer, offset, len);
            offset += len;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return offset - original;
  }

  /**
   * Reads fields in exactly the order write() emits them, so both must change together.
   */
  public final int read(byte[] buffer, int offset) {
    int original = offset;
    dirty = Display.toBoolean(buffer[offset]); offset++;
    base = Display.readShort(buffer, offset); offset += 2;
    for (int i = 0; i < 24; i++) {
      active[i] = Display.toBoolean(buffer[offset]); offset++;
      visible[i] = Display.toBoolean(buffer[offset]); offset++;
      xPos[i] = Display.readShort(buffer, offset); offset += 2;
      yPos[i] = Display.readShort(buffer, offset); offset += 2;
      xVel[i] = Display.readShort(buffer, offset); offset += 2;
      yVel[i] = Display.readShort(buffer, offset); offset += 2;
      hp[i] = Display.readShort(buffer, offset); offset += 2;
      timerA[i] = Display.readShort(buffer, offset); offset += 2;
      timerB[i] = Display.readShort(buffer, offset); offset += 2;
      counterA[i] = Display.readShort(buffer, offset); offset += 2;
      counterB[i] = Display.readShort(buffer, offset); offset += 2;
      for (int j = 0; j < 3; j++)
      {
        frames[i][j] = Display.readShort(buffer, offset); offset += 2;
        extras[i][j] = Display.readShort(buffer, offset); offset += 2;
        tags[i][j] = Display.readShort(buffer, offset); offset += 2;
      }
      try {
        short len = Display.readShort(buffer, offset); offset += 2;
        // A zero length leaves the slot's existing label in place.
        if (len > 0) {
          byte[] data = new byte[len];
          System.arraycopy(buffer, offset, data, 0, len);
          labels[i] = new String(data, "UTF-8");
          offset += len;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return offset - original;
  }
}
