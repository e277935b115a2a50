// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.network;

import java.util.Arrays;

/** A growable byte buffer with separate write and read positions, big-endian like the network format. */
public class FriendlyByteBuf {
	private byte[] data = new byte[32];
	private int writerIndex;
	private int readerIndex;

	private void put(long value, int bytes) {
		if (writerIndex + bytes > data.length)
			data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + bytes));
		for (int i = bytes - 1; i >= 0; i--)
			data[writerIndex++] = (byte) (value >>> (8 * i));
	}

	private long take(int bytes) {
		if (readerIndex + bytes > writerIndex)
			throw new IndexOutOfBoundsException("Reading " + bytes + " bytes past the end of the buffer");
		long value = 0;
		for (int i = 0; i < bytes; i++)
			value = (value << 8) | (data[readerIndex++] & 0xFF);
		return value;
	}

	public FriendlyByteBuf writeBoolean(boolean value) {
		put(value ? 1 : 0, 1);
		return this;
	}

	public boolean readBoolean() {
		return take(1) != 0;
	}

	public FriendlyByteBuf writeInt(int value) {
		put(value, 4);
		return this;
	}

	public int readInt() {
		return (int) take(4);
	}

	public FriendlyByteBuf writeFloat(float value) {
		return writeInt(Float.floatToIntBits(value));
	}

	public float readFloat() {
		return Float.intBitsToFloat(readInt());
	}
}
