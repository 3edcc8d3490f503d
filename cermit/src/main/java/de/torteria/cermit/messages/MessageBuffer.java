package de.torteria.cermit.messages;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/*
 * This class is the message buffer class that encapsulates a byte buffer
 * and its associated operations. We forward most of the method calls
 * to byte buffer so that we can easily test class ReponseMessage which uses
 * the MessageBuffer
 */
public class MessageBuffer {
	
	protected ByteBuffer byteBuffer = null;


	public static MessageBuffer allocate(int capacity)
	{
		MessageBuffer b = new MessageBuffer();
		b.byteBuffer = ByteBuffer.allocate(capacity);
		initBuffer(b);
		
		return b;
	}
	
	protected static void initBuffer(MessageBuffer b) {
		// MCU definition is always little endian, so follow this convention:
		b.byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
	}

	
	public static MessageBuffer wrap(byte[] arr) {
		MessageBuffer b = new MessageBuffer();
		b.byteBuffer = ByteBuffer.wrap(arr);
		initBuffer(b);
		
		return b;
	}
	
	public int position() {
		return byteBuffer.position();
	}
	
	public int limit() {
		return byteBuffer.limit();
	}
	
	public char getChar() {
		return byteBuffer.getChar();
	}

	public Buffer position(int pos) {
		return byteBuffer.position(pos);
	}
	public byte get() {
		return byteBuffer.get();
	}

	public int getInt() {
		return byteBuffer.getInt();
	}

	public long getUnsignedLong() {
		return getInt() & 0xFFFFFFFFL;
	}

	public int getShort() {
		return byteBuffer.getShort();
	}

	public ByteBuffer get(byte[] payload) {
		return byteBuffer.get(payload);
	}

	public ByteBuffer putInt(int val) {
		return byteBuffer.putInt(val);
	}

	public ByteBuffer put(byte code) {
		return byteBuffer.put(code);
	}

	public ByteBuffer putChar(char c) {
		return byteBuffer.putChar(c);
	}

	public ByteBuffer put(byte[] payload) {
		return byteBuffer.put(payload);
	}

	public ByteBuffer put(int pos, byte code) {
		return byteBuffer.put(pos, code);
	}

	public Buffer flip() {
		return byteBuffer.flip();
	}

	public ByteBuffer get(byte[] dst, int offset, int length) {
		return byteBuffer.get(dst, offset, length);
	}

	public ByteBuffer compact() {
		return byteBuffer.compact();
	}
	
	public Buffer clear() {
		return byteBuffer.clear();
	}

	public int capacity() {
		return byteBuffer.capacity();
	}

	public Buffer limit(int newLimit) {
		return byteBuffer.limit(newLimit);
	}

	public byte[] array() {
		return byteBuffer.array();
	}

	public ByteBuffer putShort(short s) {
		return byteBuffer.putShort(s);
	}

}
