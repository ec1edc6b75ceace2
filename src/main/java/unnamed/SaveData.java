/*
 * Keeps game options and progress in memory and moves a fixed block of eleven bytes to and from
 * record 1 of an RMS record store. The constructor seeds values from resource data, save writes
 * the block, and load overwrites the same fields only when the record starts with the header
 * marker.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SaveData
{
  /**
   * Marker byte written first by save; load accepts a record only when its first byte matches it.
   */
  public byte header = -108;
  public byte skill = 1;
  public byte quarterLength = 1;
  public byte playClock = 1;
  public byte sound;
  public byte vibration;
  public byte speed;
  public byte lives;
  public byte timeLimit;
  public byte bonusTime;
  public byte lastMenu;
  public int fieldFlags;
  public int coins;
  public boolean musicOn;
  public boolean showCards;
  public byte helpTopic;
  /**
   * Only awayIndex and userSide start at 1; homeIndex starts at 0.
   */
  public byte homeIndex, awayIndex = 1, userSide = 1;
  
  /**
   * Takes the sound and vibration options, the field flags (hex), coins and the music and card flags from data.
   * Everything else starts at fixed defaults.
   */
  public SaveData(ResourceTokenizer tokenizer)
  {
    this.sound = ((byte)tokenizer.readInt());
    this.vibration = ((byte)tokenizer.readInt());
    this.speed = 1;
    this.lives = 3;
    this.timeLimit = 21;
    this.bonusTime = 12;
    this.lastMenu = -1;
    this.helpTopic = 1;
    this.fieldFlags = tokenizer.readHex();
    this.coins = tokenizer.readInt();
    this.musicOn = tokenizer.readBoolean();
    this.showCards = tokenizer.readBoolean();
  }
  
  /**
   * Writes eleven bytes in this order, beginning with the header marker. The field flags, coins, the
   * on/off flags and the help topic are not part of the record.
   */
  public final void save(RecordStore store)
    throws RecordStoreException, IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream output;
    (output = new DataOutputStream(bytes)).writeByte(this.header);
    output.writeByte(this.skill);
    output.writeByte(this.quarterLength);
    output.writeByte(this.playClock);
    output.writeByte(this.sound);
    output.writeByte(this.vibration);
    output.writeByte(this.speed);
    output.writeByte(this.lives);
    output.writeByte(this.timeLimit);
    output.writeByte(this.bonusTime);
    output.writeByte(this.lastMenu);
    byte[] data = bytes.toByteArray();
    // setRecord replaces an existing record, so record 1 must already exist in the store;
    // otherwise RMS throws InvalidRecordIDException to the caller.
    store.setRecord(1, data, 0, data.length);
  }
  
  public final boolean load(RecordStore store)
    throws RecordStoreException, IOException
  {
    boolean loaded = false;
    DataInputStream input = null;
    try
    {
      byte[] record = store.getRecord(1);
      // A null record or one of zero or one byte leaves every field as it was and returns false.
      if ((null != record) && (1 < record.length))
      {
        input = new DataInputStream(new ByteArrayInputStream(record));
        byte marker;
        // With a wrong marker nothing else is read and false comes back; a correct marker with
        // fewer than eleven bytes makes readByte throw EOFException after some fields have already
        // been replaced.
        if (-108 == (marker = input.readByte()))
        {
          this.header = marker;
          this.skill = input.readByte();
          this.quarterLength = input.readByte();
          this.playClock = input.readByte();
          this.sound = input.readByte();
          this.vibration = input.readByte();
          this.speed = input.readByte();
          this.lives = input.readByte();
          this.timeLimit = input.readByte();
          this.bonusTime = input.readByte();
          this.lastMenu = input.readByte();
          loaded = true;
        }
      }
    }
    catch (InvalidRecordIDException e)
    {
      // Only a missing record id is turned into false; other store and stream errors reach the
      // caller, and the finally block still closes the stream.
      return false;
    }
    finally
    {
      if (null != input) {
        input.close();
      }
    }
    return loaded;
  }
}
