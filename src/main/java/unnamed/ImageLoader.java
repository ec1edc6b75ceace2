/*
 * Loads a length-prefixed resource and expands it into encoded images that Image.createImage can
 * read. With isPalette set, parse splits the bytes into palette blocks; otherwise it reads a frame
 * count, a shared header block and a tail block, then rebuilds one image per frame by splicing
 * those blocks, per-frame bytes and the constant tables into scratchBuffer. loadFramesWithPalette
 * can overwrite the header block with a palette chosen from a .pal file. scratchBuffer is static,
 * grows to the largest frame and is kept until clearCache releases it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ImageLoader {
	
	private byte[][] images;
	private byte[] data;
	private byte[] headerBlock;
	private byte[] tailBlock;
	private byte[][] palettes;
	private static final byte[] pngSignature = new byte[] {
		-119,
		80,
		78,
		71,
		13,
		10,
		26,
		10,
		0,
		0,
		0,
		13,
		73,
		72,
		68,
		82
	};
	private static final byte[] paletteChunkType = new byte[] {
		80,
		76,
		84,
		69
	};
	private static final byte[] transparencyChunkType = new byte[] {
		116,
		82,
		78,
		83
	};
	private static final byte[] pngEnd = new byte[] {
		0,
		0,
		0,
		0,
		73,
		69,
		78,
		68,
		-82,
		66,
		96,
		-126
	};
	private static final byte[] ihdrTail = new byte[] {
		8,
		3,
		0,
		0,
		0
	};
	private static final byte[] idatType = new byte[] {
		73,
		68,
		65,
		84
	};
	private int readPos;
	private boolean isPalette;
	private static byte[] scratchBuffer;

	public static final Image[] loadFrames(String path, int frameCount) throws IOException {
		return loadFramesWithPalette(path, path, frameCount);
	}

	public static final Image[] loadFramesWithPalette(String path, String paletteName, int frameCount) throws IOException {
		ImageLoader loader;
		// frameCount is a palette index except -1, which keeps the header block stored in the .pak
		// file; an index past the palette count throws.
		if (-1 == frameCount) {
			loader = new ImageLoader(new StringBuffer().append(path).append(".pak").toString(), null, false);
		} else {
			byte[][] paletteData = new ImageLoader(new StringBuffer().append(paletteName).append(".pal").toString(), null, true).palettes;
			// Keep only the selected palette
			for (int index = 0; index < paletteData.length; ++index) {
				// Dropping the other palettes lets them be collected before the frames load.
				if (frameCount != index) {
					paletteData[index] = null;
				}
			}

			loader = new ImageLoader(new StringBuffer().append(path).append(".pak").toString(), paletteData[frameCount], false);
		}

		byte[][] frames = loader.images;
		int count = frames.length;
		Image[] result = new Image[count];

		for (int index = 0; index < count; ++index) {
			result[index] = Image.createImage(frames[index], 0, frames[index].length);
		}

		return result;
	}

	public ImageLoader(String path, byte[] palette, boolean isPalette) throws IOException {
		this.isPalette = isPalette;
		this.palettes = new byte[1][];
		this.palettes[0] = palette;
		DataInputStream stream;
		// The first big-endian int is the payload length; read is looped because it may return
		// fewer bytes, and it stops at end of stream, leaving any remainder zero.
		int length = (stream = new DataInputStream(this.getClass().getResourceAsStream(path))).readInt();
		this.data = new byte[length];
		int bytesRead = 0;
		int totalRead = 0;

		while (-1 != bytesRead && totalRead < length) {
			bytesRead = stream.read(this.data, totalRead, length - totalRead);
			if (-1 != bytesRead) {
				totalRead += bytesRead;
			}
		}

		stream.close();
		System.gc();
		if (null != this.data) {
			this.parse();
		}

	}

	public static final void clearCache() {
		scratchBuffer = null;
	}

	private void parse() {
		int count;
		if (this.isPalette) {
			// The count is two big-endian bytes. Each block is a 4-byte length, 4 more bytes and
			// length bytes of data; readInt2 has already moved readPos past the length, hence the
			// copy from readPos - 4. Example: at readPos 2 with length 12, bytes 2 to 21 are
			// copied and readPos ends at 22.
			this.palettes = new byte[count = (this.data[0] << 8) + (this.data[1] & 255)][];
			this.readPos = 2;

			for (int index = 0; index < count; ++index) {
				this.palettes[index] = new byte[this.readInt2(this.data, this.readPos) + 8];
				System.arraycopy(this.data, this.readPos - 4, this.palettes[index], 0, this.palettes[index].length);
				this.readPos += this.palettes[index].length - 4;
			}
		} else {
			count = (this.data[0] << 8) + (this.data[1] & 255);
			int blockLength = this.readInt2(this.data, 2) + 8;
			this.headerBlock = new byte[blockLength];
			System.arraycopy(this.data, 2, this.headerBlock, 0, blockLength);
			// readInt2 also advances readPos, and these offsets allow for it: with a header length
			// field of 20 (block 28, offsets 2 to 29) readPos goes 4, then 26, and the next
			// readInt2 reads at 30, leaving readPos at 30, the tail block's start.
			this.readPos += blockLength + 2 - 8;
			blockLength = this.readInt2(this.data, this.readPos + 4) + 8;
			this.tailBlock = new byte[blockLength];
			System.arraycopy(this.data, this.readPos, this.tailBlock, 0, blockLength);
			this.readPos += blockLength;
			int savedPos = this.readPos;
			this.images = new byte[count][];
			// The palette replaces the header bytes in place, so it must be at least as long as
			// headerBlock or arraycopy throws.
			if (null != this.palettes[0]) {
				System.arraycopy(this.palettes[0], 0, this.headerBlock, 0, this.headerBlock.length);
			}

			this.readPos = savedPos;

			for (count = 0; count < this.images.length; ++count) {
				this.convertFrame(count);
			}
		}

	}

	// Rebuilds a complete PNG file for one frame from the packed chunks
	private void convertFrame(int frameIndex) {
		// Each frame record is 8 bytes, 4 bytes, a 4-byte length and length + 4 data bytes.
		// readInt2 moves readPos 4 forward here, which the readPos - 4 offsets below rely on. The
		// 65 is the constant tables plus the fixed fields; dataLength 100, header 28 and tail 20
		// give 213 bytes.
		int dataLength = this.readInt2(this.data, this.readPos + 12);
		int frameSize = 65 + dataLength + this.headerBlock.length + this.tailBlock.length;
		if (null == scratchBuffer || frameSize > scratchBuffer.length) {
			scratchBuffer = new byte[frameSize];
		}

		int var3 = 0;
		System.arraycopy(pngSignature, 0, scratchBuffer, var3, pngSignature.length);
		var3 += pngSignature.length;
		System.arraycopy(this.data, this.readPos - 4, scratchBuffer, var3, 8);
		var3 += 8;
		this.readPos += 8;
		System.arraycopy(ihdrTail, 0, scratchBuffer, var3, 5);
		var3 += 5;
		System.arraycopy(this.data, this.readPos - 4, scratchBuffer, var3, 4);
		var3 += 4;
		System.arraycopy(this.headerBlock, 0, scratchBuffer, var3, 4);
		var3 += 4;
		System.arraycopy(paletteChunkType, 0, scratchBuffer, var3, paletteChunkType.length);
		var3 += paletteChunkType.length;
		System.arraycopy(this.headerBlock, 4, scratchBuffer, var3, this.headerBlock.length - 4);
		var3 += this.headerBlock.length - 4;
		System.arraycopy(this.tailBlock, 0, scratchBuffer, var3, 4);
		var3 += 4;
		System.arraycopy(transparencyChunkType, 0, scratchBuffer, var3, transparencyChunkType.length);
		var3 += transparencyChunkType.length;
		System.arraycopy(this.tailBlock, 4, scratchBuffer, var3, this.tailBlock.length - 4);
		var3 += this.tailBlock.length - 4;
		System.arraycopy(this.data, this.readPos, scratchBuffer, var3, 4);
		var3 += 4;
		this.readPos += 4;
		System.arraycopy(idatType, 0, scratchBuffer, var3, idatType.length);
		var3 += idatType.length;
		dataLength += 4;
		System.arraycopy(this.data, this.readPos, scratchBuffer, var3, dataLength);
		var3 += dataLength;
		this.readPos += dataLength;
		System.arraycopy(pngEnd, 0, scratchBuffer, var3, pngEnd.length);
		// The frame is copied out because scratchBuffer is shared and overwritten by the next
		// frame.
		this.images[frameIndex] = new byte[frameSize];
		System.arraycopy(scratchBuffer, 0, this.images[frameIndex], 0, frameSize);
	}

	// Reads a big-endian int and advances the read position by four
	private int readInt2(byte[] buffer, int offset) {
		this.readPos += 4;
		return (buffer[offset] & 255) << 24 | (buffer[offset + 1] & 255) << 16 | (buffer[offset + 2] & 255) << 8 | buffer[offset + 3] & 255;
	}
}
