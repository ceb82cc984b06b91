/*
 * Decodes an entire GIF held in memory into a list of full-screen ARGB bitmaps, one per image
 * block. decode buffers the stream, and readFrames then walks the blocks with a single cursor pos
 * shared by every read helper. Each image is LZW-decoded by decodeLzw, placed row by row using
 * rowOrder, and painted onto one persistent canvas array, which is then snapshotted into a Bitmap.
 * A graphic control block sets the transparent index and disposal for the next image only.
 */
package com.selrelia.android.tty.gifviewengine;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF 解码: 把每一帧合成为整幅的 Bitmap(处理透明色、隔行、帧的处置方式).
 */
public class GifDecoder {

	/**
	 * Each entry is a whole-screen snapshot, so memory is width*height*4 bytes per frame; for
	 * example, 100x100 gives 40000 bytes.
	 */
	private final List<Bitmap> frames = new ArrayList<Bitmap>();

	private byte[] data;
	/**
	 * readByte returns 0 once pos passes the end, so truncated input ends the loops instead of
	 * throwing.
	 */
	private int pos;

	public int getFrameCount() {
		return frames.size();
	}

	public Bitmap getFrame(int index) {
		return frames.get(index);
	}

	/**
	 * 解码整个 GIF 流, 读完关闭
	 */
	public static GifDecoder decode(InputStream in) throws IOException {
		// The whole stream is buffered because parsing advances pos by block sizes over a byte
		// array.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		GifDecoder decoder = new GifDecoder();
		decoder.data = out.toByteArray();
		decoder.readFrames();
		return decoder;
	}

	private void readFrames() throws IOException {
		if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
			throw new IOException("not a gif");
		}
		pos = 6;
		int width = readShort();
		int height = readShort();
		int packed = readByte();
		pos += 2; // 背景色、像素宽高比
		// The table holds 2 << n entries for the low three bits n: 7 gives 256 colours and 0 gives
		// 2.
		int[] globalTable = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : null;

		// One canvas is shared by all frames, so each image is painted over what earlier frames
		// left.
		int[] canvas = new int[width * height];
		// -1 never equals a pixel index, which is 0..255, so no pixel is skipped.
		int transIndex = -1;
		int disposal = 0;
		while (pos < data.length) {
			int block = readByte();
			if (block == 0x21) {// 扩展块
				int label = readByte();
				if (label == 0xF9) {// 图形控制: 处置方式、透明色
					pos++;
					int gce = readByte();
					pos += 2;// 帧延时
					int index = readByte();
					// Disposal is bits 2-4; for example, packed 0x09 gives disposal 2 and, with
					// bit 0 set, a transparent index.
					disposal = (gce >> 2) & 7;
					transIndex = (gce & 1) != 0 ? index : -1;
				}
				// For a control block this consumes the terminator byte; any other extension is
				// skipped whole.
				skipSubBlocks();
			} else if (block == 0x2C) {// 图像
				int ix = readShort();
				int iy = readShort();
				int iw = readShort();
				int ih = readShort();
				int imagePacked = readByte();
				int[] table = (imagePacked & 0x80) != 0 ? readColorTable(2 << (imagePacked & 7)) : globalTable;
				int minCodeSize = readByte();
				// pixels always has iw*ih entries, and data that runs out leaves the rest at index
				// 0.
				byte[] pixels = decodeLzw(readSubBlocks(), minCodeSize, iw * ih);

				// The snapshot is taken before painting, so disposal 3 restores the canvas as it
				// was before this image.
				int[] before = disposal == 3 ? canvas.clone() : null;
				int[] rows = rowOrder(ih, (imagePacked & 0x40) != 0);
				for (int i = 0; i < ih; i++) {
					int y = iy + rows[i];
					for (int x = 0; x < iw; x++) {
						int index = pixels[i * iw + x] & 0xFF;
						// Transparent pixels leave the canvas untouched, and indices beyond the
						// table or pixels outside the screen are dropped.
						if (index != transIndex && table != null && index < table.length
								&& y < height && ix + x < width) {
							canvas[y * width + ix + x] = table[index];
						}
					}
				}
				frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));

				if (disposal == 2) {// 恢复为背景(透明)
					for (int y = iy; y < iy + ih && y < height; y++) {
						for (int x = ix; x < ix + iw && x < width; x++) {
							canvas[y * width + x] = 0;
						}
					}
				} else if (before != null) {// 恢复为上一帧
					canvas = before;
				}
				// Control settings apply to a single image and are reset here.
				transIndex = -1;
				disposal = 0;
			} else {// 0x3B 结束
				// Any unrecognised byte ends decoding, and the frames already built are kept.
				break;
			}
		}
	}

	private int readByte() {
		return pos < data.length ? data[pos++] & 0xFF : 0;
	}

	private int readShort() {
		// The value is little-endian: bytes 0x40 0x01 give 320.
		return readByte() | (readByte() << 8);
	}

	private int[] readColorTable(int size) {
		int[] table = new int[size];
		for (int i = 0; i < size; i++) {
			table[i] = 0xFF000000 | (readByte() << 16) | (readByte() << 8) | readByte();
		}
		return table;
	}

	private void skipSubBlocks() {
		int size;
		while ((size = readByte()) > 0) {
			pos += size;
		}
	}

	private byte[] readSubBlocks() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int size;
		while ((size = readByte()) > 0) {
			// The copy is clamped so that a size running past the end copies only the remaining
			// bytes.
			out.write(data, pos, Math.min(size, data.length - pos));
			pos += size;
		}
		return out.toByteArray();
	}

	/**
	 * 第 i 行数据对应的图像行; 隔行存储时按 8,8,4,2 四遍排列
	 */
	private static int[] rowOrder(int height, boolean interlace) {
		// For an interlaced height of 10 this gives rows 0,8, then 4, then 2,6, then 1,3,5,7,9.
		int[] rows = new int[height];
		int i = 0;
		int[] starts = interlace ? new int[]{0, 4, 2, 1} : new int[]{0};
		int[] steps = interlace ? new int[]{8, 8, 4, 2} : new int[]{1};
		for (int pass = 0; pass < starts.length; pass++) {
			for (int y = starts[pass]; y < height; y += steps[pass]) {
				rows[i++] = y;
			}
		}
		return rows;
	}

	/**
	 * LZW 解压出颜色下标
	 */
	private static byte[] decodeLzw(byte[] block, int minCodeSize, int pixelCount) {
		// The clear code is 2^minCodeSize, the end code is one more, and new entries start after
		// the end code. With minCodeSize 2, clear is 4, end is 5, the first new code is 6, and the
		// code width starts at 3.
		byte[] out = new byte[pixelCount];
		int clear = 1 << minCodeSize;
		int codeSize = minCodeSize + 1;
		int available = clear + 2;
		int oldCode = -1;
		int first = 0;
		// prefix and suffix form the 4096-entry table. stack holds one string in reverse and has
		// one extra slot for the pushed first byte.
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		int outPos = 0;
		int bits = 0;
		int datum = 0;
		for (int i = 0; i < block.length && outPos < pixelCount; i++) {
			// Codes are packed least-significant bit first, so new bytes go above the bits already
			// held.
			datum |= (block[i] & 0xFF) << bits;
			bits += 8;
			while (bits >= codeSize && outPos < pixelCount) {
				int code = datum & ((1 << codeSize) - 1);
				datum >>= codeSize;
				bits -= codeSize;
				if (code == clear) {
					codeSize = minCodeSize + 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				if (code == clear + 1) {// 结束码
					return out;
				}
				// The first code after a clear is emitted directly and becomes oldCode.
				if (oldCode == -1) {
					out[outPos++] = suffix[code];
					oldCode = code;
					first = code;
					continue;
				}
				int inCode = code;
				int top = 0;
				// A code not yet in the table expands to the previous string plus that string's
				// own first byte.
				if (code >= available) {
					stack[top++] = (byte) first;
					code = oldCode;
				}
				while (code >= clear) {
					stack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xFF;
				stack[top++] = (byte) first;
				// The table stops growing at 4096 entries, and the code width stays at 12 bits.
				if (available < 4096) {
					prefix[available] = (short) oldCode;
					suffix[available] = (byte) first;
					available++;
					// The width grows once the next code no longer fits; at width 3, that happens
					// when available reaches 8.
					if (available == (1 << codeSize) && codeSize < 12) {
						codeSize++;
					}
				}
				oldCode = inCode;
				// Popping restores the string's order, and output beyond pixelCount is dropped.
				while (top > 0 && outPos < pixelCount) {
					out[outPos++] = stack[--top];
				}
			}
		}
		return out;
	}
}
