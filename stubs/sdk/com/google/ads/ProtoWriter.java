// Stand-in for the legacy AdMob SDK's protocol-buffer writer: writes varint and length-delimited fields.
package com.google.ads;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class ProtoWriter {
	private final OutputStream out;

	private ProtoWriter(OutputStream out) { this.out = out; }

	public static ProtoWriter create(OutputStream out) { return new ProtoWriter(out); }

	public void writeLong(int field, long value) throws IOException {
		writeVarint(field << 3);
		writeVarint(value);
	}

	public void writeString(int field, String value) throws IOException {
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		writeVarint(field << 3 | 2);
		writeVarint(bytes.length);
		out.write(bytes);
	}

	public void flush() throws IOException { out.flush(); }

	private void writeVarint(long value) throws IOException {
		while ((value & ~0x7FL) != 0) {
			out.write((int) (value & 0x7F) | 0x80);
			value >>>= 7;
		}
		out.write((int) value);
	}
}
