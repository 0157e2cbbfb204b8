/*
 * Keeps records in a memory-mapped file in the app's private directory. The file starts with a
 * 4-byte header flag, followed by entries made of a 4-byte big-endian length, a 2-byte tag and the
 * payload. Opening an existing file whose size is a positive multiple of 1 MiB checks the header
 * and scans the live entries into records. Any other file is recreated at 1 MiB. Writes append at
 * the buffer position. Deletes flip the tag in place and add to reclaimableBytes, which
 * ensureCapacity uses to choose between compacting and doubling the mapping.
 */
package com.qq.gdt.action.storage;

import android.content.Context;

import com.qq.gdt.action.GdtSdk;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;

/**
 * 封装了bytebuffer映射为文件的思路<br/>
 * 管理原始文件，提供了操作 {@link Record} 的api
 * <p>
 * 文件的默认大小为1M
 */
class RecordBuffer {

  /** 文件默认大小 1M */
  private static final int CAPACITY_1M = 1048576;
  /** 文件头标识 */
  private static final int HEADER_FLAG = 666;
  /**
   * Every entry has 6 bytes of header before its payload.
   */
  private static final int LENGTH_BYTES = 4;
  private static final int TAG_BYTES = 2;
  /**
   * Any tag other than these two values ends a scan.
   */
  private static final short TAG_NORMAL = 1;
  private static final short TAG_DELETED = 2;

  private final FileChannel channel;
  private MappedByteBuffer buffer;
  private final Class recordClass;
  /**
   * Counts bytes held by deleted entries, headers included. Compaction resets it to zero.
   */
  private int reclaimableBytes;
  /**
   * getRecords returns this list itself, and compact rewrites exactly what the list holds.
   */
  private List<Record> records = new LinkedList<Record>();

  /**
   *
   * @param bufferName 缓冲文件名
   * @param recordClz 记录类型
   * @throws IOException 文件映射失败
   */
  RecordBuffer(String bufferName, Class<? extends Record> recordClz) throws IOException {
    this.recordClass = recordClz;
    File dir = GdtSdk.getInstance().getContext().getDir(StorageConfig.dirName, Context.MODE_PRIVATE);
    File f = new File(dir, bufferName);
    // Example: a 2097152-byte file is kept, while a 0-byte or 1000-byte file is deleted and
    // recreated.
    boolean bufferExist = f.exists() && f.length() > 0 && f.length() % CAPACITY_1M == 0;
    if (!bufferExist) {
      f.delete();
    }

    RandomAccessFile rw = new RandomAccessFile(f, "rw");
    channel = rw.getChannel();
    // An existing file is mapped at its full length; a new one is mapped at 1 MiB.
    buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, bufferExist ? f.length() : CAPACITY_1M);
    buffer.order(ByteOrder.BIG_ENDIAN);

    if (bufferExist) { //load
      // Reading the header moves the position to 4, so the scan starts on the first entry.
      if (HEADER_FLAG != buffer.getInt()) {
        channel.close();
        throw new MalformedBufferException("malformed buffer file :" + bufferName);
      }

      loadRecords();
    } else { // init
      // Leaves the position at 4, just after the header, where the first entry is written.
      buffer.putInt(HEADER_FLAG);
    }
  }


  public List<Record> getRecords() {
    return records;
  }

  private List<Record> loadRecords() {
    records.clear();
    // Stops at the first entry that is unreadable, so any entries after it are not loaded.
    for (Record r = readRecord(); r != null; r = readRecord()) {
      records.add(r);
    }

    return records;
  }

  private boolean hasRemaining(int length) {
    return length <= buffer.remaining();
  }

  /**
   * 每条记录：4字节长度 + 2字节标记 + 数据
   */
  private Record readRecord() {
    // The loop only continues past deleted entries; the first normal entry is returned.
    while (hasRemaining(LENGTH_BYTES + TAG_BYTES)) {
      int pos = buffer.position();
      int length = buffer.getInt();
      short tag = buffer.getShort();
      // Rewinding to the entry start leaves the position where the next writeRecord appends.
      if (length < 0 || tag < TAG_NORMAL || tag > TAG_DELETED) {
        buffer.position(pos);
        return null;
      } else if (tag == TAG_NORMAL) {
        try { //数据可能不可读，catch后返回null
          Record r = (Record) recordClass.newInstance();
          r.setPosition(pos);
          // The length is not checked against the bytes remaining. Example: a length of 100 with
          // 50 bytes left throws BufferUnderflowException, which ends the scan here.
          byte[] bytes = new byte[length];
          buffer.get(bytes);
          RecordPayload payload = new RecordPayload(bytes);
          r.setPayload(payload);
          return r;
        } catch (IllegalAccessException | InstantiationException | BufferUnderflowException e) {
          buffer.position(pos);
          return null;
        }
      } else { //deleted , skip the rest bytes
        // Example: a deleted 10-byte payload adds 16 reclaimable bytes.
        reclaimableBytes += length + LENGTH_BYTES + TAG_BYTES;
        int nextRecordPos = pos + length + LENGTH_BYTES + TAG_BYTES;
        // A deleted entry that claims to run past the limit ends the scan at that entry.
        if (nextRecordPos <= buffer.limit()) { //valid next record pos
          buffer.position(nextRecordPos);
        } else {
          buffer.position(pos);
          return null;
        }
      }
    }

    return null;
  }

  /**
   * 整理空间
   */
  private void compact() {
    if (reclaimableBytes > 0) {
      // Zeroes the whole mapping, writes the header again, and appends each listed record.
      // writeRecord gives every record its new position.
      buffer.clear();
      buffer.put(new byte[buffer.limit()]);
      buffer.clear();
      buffer.putInt(HEADER_FLAG);
      for (Record r : records) {
        writeRecord(r);
      }
      reclaimableBytes = 0;
    }
  }

  /**
   * 确保足够存放给定长度字节数据，必要的情况下会自动扩充容量或者整理
   *
   * @param length 需要存放的字节数
   */
  public void ensureCapacity(int length) {
    int remaining = buffer.remaining();
    if (length > remaining) {
      // Compaction is chosen only when the deleted bytes could cover the shortfall; otherwise the
      // mapping grows.
      if (length > remaining + reclaimableBytes) { //需要扩充容量
        int newCapacity = buffer.capacity();
        final int currentPosition = buffer.position();
        // Example: with a capacity of 1048576, position 1048000 and 2000 bytes needed, one
        // doubling to 2097152 is enough.
        while (newCapacity - currentPosition < length) {
          newCapacity = newCapacity * 2;
        }
        // Flushes changes to the file before remapping. The new mapping starts at 0, so existing
        // content stays at the same offsets, and the old position is restored.
        buffer.force();
        try {
          buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, newCapacity);
          buffer.order(ByteOrder.BIG_ENDIAN);
          buffer.position(currentPosition);
        } catch (IOException e) {
          e.printStackTrace();
        }
      } else { //整理
        compact();
      }
    }
  }

  /**
   * 写入Record到文件
   */
  public void writeRecord(Record r) {
    if (r == null) {
      return;
    }
    byte[] bytes = r.getPayload().getBytes();
    int length = bytes.length;
    ensureCapacity(LENGTH_BYTES + TAG_BYTES + bytes.length);
    // Records where its length field begins; markDeleted later uses this offset to find the tag.
    r.setPosition(buffer.position());
    buffer
        .putInt(length)
        .putShort(TAG_NORMAL)
        .put(bytes);
  }

  /**
   * 标记给定Record失效
   *
   * @return 是否标记成功
   */
  public boolean markDeleted(Record r) {
    // Position 0 is the header, so a valid entry offset is at least 4.
    if (r != null && r.getPosition() > 0 &&
            r.getPosition() + LENGTH_BYTES + TAG_BYTES <= buffer.limit()) {
      final int currentPosition = buffer.position();
      buffer.position(r.getPosition());

      int length = buffer.getInt();
      // Reading the length moves the position onto the tag, and this overwrites only that tag and
      // leaves the payload in place.
      buffer.putShort(TAG_DELETED);

      // Restores the append point so the next write goes where it would have before.
      buffer.position(currentPosition);
      reclaimableBytes += length + LENGTH_BYTES + TAG_BYTES;
      return true;
    }

    return false;
  }

}
