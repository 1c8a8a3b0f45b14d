/*
 * Builds an encoded signal string: a subclass writes fields through writeLong and writeString into
 * a fresh buffer, then the bytes are padded to a fixed block, prefixed with their MD5 digest,
 * passed through ByteMixer, optionally keyed with slot text, and Base64 encoded. getSignal asks
 * the subclass for its basic fields, and getExtendedSignal asks for its extended fields plus a
 * key. The writer and buffer are shared instance state that is replaced on every run, so a
 * subclass may write only while generateSignal is running. Touch input is kept separately as a
 * single copied up event, either recorded from a real event or built from coordinates.
 */
package com.google.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * A base implementation of {@code SignalProvider}.
 */
public abstract class AbstractSignalGenerator implements SignalProvider {
  /**
   * Both are null until resetBuffer runs, and writeLong and writeString depend on them.
   */
  private ProtoWriter writer = null;
  private ByteArrayOutputStream buffer = null;
  /**
   * Holds at most one copied up event, and the previous one is recycled whenever it is replaced.
   */
  public MotionEvent lastUpEvent = null;
  public DisplayMetrics displayMetrics = null;

  protected AbstractSignalGenerator(Context context) {
    try {
      displayMetrics = context.getResources().getDisplayMetrics();
    } catch (UnsupportedOperationException e) {
      // Fall back to minimal display metrics.
      displayMetrics = new DisplayMetrics();
      // A density of 1 leaves synthetic touch coordinates unscaled.
      displayMetrics.density = 1f;
    }
  }

  @Override
  public String getSignal(Context context) {
    return generateSignal(context, null, false);
  }

  @Override
  public String getExtendedSignal(Context context, String slotText) {
    return generateSignal(context, slotText, true);
  }

  public void recordUpEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_UP) {
      if (lastUpEvent != null) {
        lastUpEvent.recycle();
      }
      lastUpEvent = MotionEvent.obtain(event);
    }
  }

  public void recordSyntheticTouch(int touchX, int touchY, int duration) {
    if (lastUpEvent != null) {
      lastUpEvent.recycle();
    }
    // Coordinates are multiplied by density, so (10, 20) at density 2.0 becomes (20.0, 40.0); the
    // event time is the duration and the down time is 0.
    lastUpEvent = MotionEvent.obtain(0, duration, MotionEvent.ACTION_UP,
        touchX * displayMetrics.density, touchY * displayMetrics.density, 0, 0, 0, 0, 0, 0, 0);
  }

  private String generateSignal(Context context, String slotText, boolean includeTextElement) {
    String result;
    try {
      resetBuffer();
      if (includeTextElement) {
        collectExtendedInfo(context);
      } else {
        collectBasicInfo(context);
      }
      byte[] byteResult = finishBuffer();
      // If the subclass wrote nothing, encoding is skipped and the code "5" is returned instead of
      // an encoded block.
      if (byteResult.length == 0) {
        result = Integer.toString(5);
      } else {
        result = encodeSignal(byteResult, slotText);
      }
      // Failures are reported as numeric error codes.
    } catch (NoSuchAlgorithmException e1) {
      // MD5 is not available.
      result = Integer.toString(7);
    } catch (UnsupportedEncodingException e2) {
      // UTF-8 is not available.
      result = Integer.toString(7);
    } catch (IOException e3) {
      result = Integer.toString(3);
    }
    return result;
  }

  protected abstract void collectBasicInfo(Context context);

  protected abstract void collectExtendedInfo(Context context);

  protected void writeLong(int column, long data) throws IOException {
    writer.writeLong(column, data);
  }

  protected void writeString(int column, String data) throws IOException {
    writer.writeString(column, data);
  }

  private void resetBuffer() {
    buffer = new ByteArrayOutputStream();
    writer = ProtoWriter.create(buffer);
  }

  private byte[] finishBuffer() throws IOException {
    writer.flush();
    return buffer.toByteArray();
  }

  /**
   * Does the encoding.
   *
   * @param additionalInfo key applied to the coded signal when not empty.
   * @return the encoded signal
   * @throws IOException when writing to the output stream fails.
   * @throws NoSuchAlgorithmException if MD5 is unavailable.
   */
  public String encodeSignal(byte[] data, String additionalInfo)
      throws IOException, NoSuchAlgorithmException {
    // Oversized data is replaced by a buffer holding only field 20 set to 1, which discards
    // everything the subclass wrote.
    if (data.length > 239) {
      // the data was just too long
      resetBuffer();
      writeLong(20, 1L);
      data = finishBuffer();
    }
    byte[] padding;
    // Random padding fills the data up to 239 bytes: 100 bytes of data get 139 bytes of padding,
    // so the length byte, data and padding make exactly 240 bytes.
    if (data.length < 239) {
      padding = new byte[239 - data.length];
      new SecureRandom().nextBytes(padding);
    } else {
      padding = null;
    }
    byte[] signedData;
    if (padding != null) {
      signedData =
          ByteBuffer.allocate(240)
          .put((byte) data.length) // should never be more than 255
          .put(data)
          .put(padding)
          .array();
    } else {
      signedData =
          ByteBuffer.allocate(240)
          .put((byte) data.length) // should never be more than 255
          .put(data)
          .array();
    }

    // The 16-byte digest covers the whole 240-byte block, and prepending it makes exactly 256
    // bytes.
    MessageDigest md = MessageDigest.getInstance("MD5");
    md.update(signedData);
    byte[] md5 = md.digest();

    data = ByteBuffer.allocate(256)
        .put(md5)
        .put(signedData)
        .array();

    byte[] codedSignal = new byte[256];
    new ByteMixer().mix(data, codedSignal);
    if (additionalInfo != null && additionalInfo.length() > 0) {
      applyKey(additionalInfo, codedSignal);
    }
    return Base64Encoder.encode(codedSignal, false);
  }

  public void applyKey(String knownData, byte[] codedData) throws UnsupportedEncodingException {
    // the key is cut to at most 32 chars
    if (knownData.length() > 32) {
      // The cut counts chars rather than bytes, so the UTF-8 key can exceed 32 bytes; a 40-char
      // slot text keeps only its first 32 chars.
      knownData = knownData.substring(0, 32);
    }
    byte[] keyBytes = knownData.getBytes("UTF-8");
    KeyedEncryptor encryptor = new KeyedEncryptor(keyBytes);
    encryptor.encrypt(codedData);
  }
}
