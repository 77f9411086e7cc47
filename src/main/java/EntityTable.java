/**
 * Holds 24 slots of item data as parallel arrays indexed by slot, plus a used count and a dirty
 * flag. reset fills every numeric field with one value. write and read walk the same field order,
 * so read only makes sense on bytes produced by write, and each returns the byte count so callers
 * can chain blocks in one buffer.
 */
final class EntityTable
{
  short used;
  short[] itemIds = new short[24];
  short[] amounts = new short[24];
  short[] grades = new short[24];
  short[] enchants = new short[24];
  short[] bonus1 = new short[24];
  short[] bonus2 = new short[24];
  short[] bonus3 = new short[24];

  /**
   * Each slot has three entries here, and the same holds for gemLevels and tags.
   */
  short[][] gems = new short[24][3];
  short[][] gemLevels = new short[24][3];

  private short[][] tags = new short[24][3];
  short[] bonus4 = new short[24];
  short[] sockets = new short[24];
  boolean[] valid = new boolean[24];
  boolean dirty;
  boolean[] locked = new boolean[24];
  String[] names = new String[24];

  public final void reset(int resetValue) {
    // The value goes through a byte cast, so only its low 8 bits survive, sign-extended. For
    // example, reset(200) stores -56.
    used = (byte)resetValue;
    dirty = false;
    for (int i = 0; i < 24; i++) {
      itemIds[i] = (byte)resetValue;
      amounts[i] = (byte)resetValue;
      grades[i] = (byte)resetValue;
      enchants[i] = (byte)resetValue;
      bonus1[i] = (byte)resetValue;
      bonus2[i] = (byte)resetValue;
      bonus3[i] = (byte)resetValue;
      for (int j = 0; j < 3; j++) {
        gems[i][j] = (byte)resetValue;
        gemLevels[i][j] = (byte)resetValue;
        tags[i][j] = (byte)resetValue;
      }
      bonus4[i] = (byte)resetValue;
      sockets[i] = (byte)resetValue;
      // Flags and labels are cleared whatever resetValue is.
      valid[i] = false; locked[i] = false; names[i] = null;
    }
  }

  /**
   * Layout: 1 byte for dirty, 2 for used, then 58 bytes per slot plus the label bytes. That gives
   * 3 + 24 x 58 = 1395 bytes when no slot has a label. The buffer must hold that and the label
   * bytes, and the method returns the number of bytes written.
   */
  public final int write(byte[] buffer, int offset) {
    int original = offset;
    buffer[offset] = Engine.toByte(dirty); offset++;
    Engine.writeShort(buffer, offset, used); offset += 2;
    // Each slot takes 40 bytes before its label: 2 flag bytes, 9 shorts, 9 shorts from the three
    // triplets, and a 2-byte label length.
    for (int i = 0; i < 24; i++) {
      buffer[offset] = Engine.toByte(valid[i]); offset++;
      buffer[offset] = Engine.toByte(locked[i]); offset++;
      Engine.writeShort(buffer, offset, itemIds[i]); offset += 2;
      Engine.writeShort(buffer, offset, amounts[i]); offset += 2;
      Engine.writeShort(buffer, offset, grades[i]); offset += 2;
      Engine.writeShort(buffer, offset, enchants[i]); offset += 2;
      Engine.writeShort(buffer, offset, bonus1[i]); offset += 2;
      Engine.writeShort(buffer, offset, bonus2[i]); offset += 2;
      Engine.writeShort(buffer, offset, bonus3[i]); offset += 2;
      Engine.writeShort(buffer, offset, bonus4[i]); offset += 2;
      Engine.writeShort(buffer, offset, sockets[i]); offset += 2;
      for (int j = 0; j < 3; j++)
      {
        Engine.writeShort(buffer, offset, gems[i][j]); offset += 2;
        Engine.writeShort(buffer, offset, gemLevels[i][j]); offset += 2;
        Engine.writeShort(buffer, offset, tags[i][j]); offset += 2;
      }
      try {
        if (names[i] == null) {
          Engine.writeShort(buffer, offset, (short)0); offset += 2;
        }
        else {
          // The length counts UTF-8 bytes, not characters. A label that encodes to no bytes is
          // stored with length 0 and so reads back as null.
          short len = (short)names[i].getBytes("UTF-8").length;
          if (len <= 0) {
            Engine.writeShort(buffer, offset, (short)0); offset += 2;
          } else {
            Engine.writeShort(buffer, offset, len); offset += 2;
            System.arraycopy(names[i].getBytes("UTF-8"), 0, buffer, offset, len);
            offset += len;
          }
        }
      } catch (Exception e) {
        // On an exception the trace is printed and the loop goes on to the next slot from wherever
        // offset stood.
        e.printStackTrace();
      }
    }
    // The byte count is returned so the caller can advance its own offset to the next block.
    return offset - original;
  }

  public final int read(byte[] buffer, int offset) {
    int original = offset;
    dirty = Engine.toBoolean(buffer[offset]); offset++;
    used = Engine.readShort(buffer, offset); offset += 2;
    for (int i = 0; i < 24; i++) {
      valid[i] = Engine.toBoolean(buffer[offset]); offset++;
      locked[i] = Engine.toBoolean(buffer[offset]); offset++;
      itemIds[i] = Engine.readShort(buffer, offset); offset += 2;
      amounts[i] = Engine.readShort(buffer, offset); offset += 2;
      grades[i] = Engine.readShort(buffer, offset); offset += 2;
      enchants[i] = Engine.readShort(buffer, offset); offset += 2;
      bonus1[i] = Engine.readShort(buffer, offset); offset += 2;
      bonus2[i] = Engine.readShort(buffer, offset); offset += 2;
      bonus3[i] = Engine.readShort(buffer, offset); offset += 2;
      bonus4[i] = Engine.readShort(buffer, offset); offset += 2;
      sockets[i] = Engine.readShort(buffer, offset); offset += 2;
      for (int j = 0; j < 3; j++)
      {
        gems[i][j] = Engine.readShort(buffer, offset); offset += 2;
        gemLevels[i][j] = Engine.readShort(buffer, offset); offset += 2;
        tags[i][j] = Engine.readShort(buffer, offset); offset += 2;
      }
      try {
        short len = Engine.readShort(buffer, offset); offset += 2;
        // A zero length is a slot with no label.
        names[i] = null;
        if (len > 0) {
          byte[] data = new byte[len];
          // The buffer must hold len more bytes. If it does not, arraycopy throws, the exception
          // is caught below, offset is not advanced and the label stays null.
          System.arraycopy(buffer, offset, data, 0, len);
          names[i] = new String(data, "UTF-8");
          offset += len;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return offset - original;
  }
}
