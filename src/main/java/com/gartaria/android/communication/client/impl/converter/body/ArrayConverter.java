/*
 * Encodes an array by joining the bytes that the item converter produces for each item into one
 * buffer of fixed item width.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import com.gartaria.android.communication.client.api.converter.body.BodyConverter;

import java.nio.ByteBuffer;

public class ArrayConverter<T> implements BodyConverter<T[]> {

	private final BodyConverter<T> itemConverter;
	private final int itemSize;
	public ArrayConverter(
			BodyConverter<T> itemConverter,
			int itemSize)
	{
		this.itemConverter = itemConverter;
		this.itemSize = itemSize;
	}

	@Override
	public T[] decode(byte[] bytes) throws Exception {
		return _decode(itemConverter, bytes, itemSize);
	}

	@Override
	public byte[] encode(T[] ts) throws Exception {
		return _encode(itemConverter, ts, itemSize);
	}

	public static <T> byte[] _encode(BodyConverter<T> itemConverter, T[] data, int itemSize)
		throws Exception
	{
		// The buffer holds exactly length × itemSize bytes, so 3 items of size 2 give 6 bytes. An
		// item encoding longer than itemSize makes put throw BufferOverflowException, and shorter
		// ones leave zero bytes at the end.
		ByteBuffer buffer = ByteBuffer.allocate(data.length*itemSize);
		for (T item : data) {
			byte[] itemData = itemConverter.encode(item);
			buffer.put(itemData);
		}
		return buffer.array();
	}

	public static <T> T[] _decode(BodyConverter<T> itemConverter, byte[] bytes, int itemSize)
		throws Exception
	{

		throw new java.lang.Error("Not implemented yet");
	}
}
