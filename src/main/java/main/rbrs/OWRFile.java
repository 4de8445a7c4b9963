package main.rbrs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import main.box.data.DRemberValue;

/**
 * 二进制文件的读写。整数为4字节小端，布尔为1字节，字符串为UTF-8字节数（整数）加字节，
 * 数据块为长度（整数）加字节。写入时追加到字节表，writeFile 一次写出；读取时 readData 为全部字节，从0读起。
 */
public class OWRFile {
	/**
	 * 正在读取的字节，文件不存在时为 null
	 */
	public byte[] readData;
	private int pos;

	public OWRFile(String path) {
		try {
			// When the file is missing or unreadable, readData is null and every read then throws.
			readData = Files.readAllBytes(new File(path).toPath());
		} catch (IOException e) {
			readData = null;
		}
	}

	/**
	 * 调用者传入的标志不改变读取方式
	 */
	public OWRFile(String path, boolean flag) {
		this(path);
	}

	public int read_int32() {
		// This reads little-endian, so the bytes 10 00 00 00 give 16.
		int v = (readData[pos] & 0xff) | (readData[pos + 1] & 0xff) << 8 | (readData[pos + 2] & 0xff) << 16
				| (readData[pos + 3] & 0xff) << 24;
		pos += 4;
		return v;
	}

	public boolean read_bool() {
		return readData[pos++] != 0;
	}

	public String read_string() {
		int len = read_int32();
		// The length is in UTF-8 bytes, not characters.
		String s = new String(readData, pos, len, StandardCharsets.UTF_8);
		pos += len;
		return s;
	}

	public String read_ustring() {
		return read_string();
	}

	/**
	 * 读取 writeData 写入的数据块
	 */
	public byte[] readData() {
		int len = read_int32();
		byte[] b = Arrays.copyOfRange(readData, pos, pos + len);
		pos += len;
		return b;
	}

	public void close_read() {
		readData = null;
		pos = 0;
	}

	public static void writeInt(int v, List<Byte> data) {
		data.add((byte) v);
		// For example, 258 is written as 02 01 00 00.
		data.add((byte) (v >> 8));
		data.add((byte) (v >> 16));
		data.add((byte) (v >> 24));
	}

	public static void writeBool(boolean v, List<Byte> data) {
		data.add((byte) (v ? 1 : 0));
	}

	public static void writeString(String s, List<Byte> data) {
		// A null string is written with length 0 and reads back as "".
		writeData(s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8), data);
	}

	public static void writeData(byte[] b, List<Byte> data) {
		writeInt(b.length, data);
		for (byte x : b)
			data.add(x);
	}

	public static void writeFile(String path, List<Byte> data) {
		byte[] b = new byte[data.size()];
		for (int i = 0; i < b.length; i++)
			b[i] = data.get(i);
		// A failed write is only printed, so callers get no sign of it.
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(b);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除文件或整个文件夹
	 */
	public static void deleteDir(File file) {
		// listFiles returns null for a plain file, so files and empty paths are simply deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File f : children)
				deleteDir(f);
		}
		file.delete();
	}

	/**
	 * 从打包的游戏文件 DRemberValue.gameExtPathString 中读取 start 起 len 个字节；
	 * 第一个参数是调用者的游戏路径，不参与读取
	 */
	public static byte[] ReadRes(String path, int start, int len) {
		try (RandomAccessFile f = new RandomAccessFile(DRemberValue.gameExtPathString, "r")) {
			byte[] b = new byte[len];
			f.seek(start);
			// If the file holds fewer than len bytes from start, readFully throws, and the method
			// returns null.
			f.readFully(b);
			return b;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * src 中 start 起 length 个字节
	 */
	public static byte[] ReadRes2(byte[] src, int start, int length) {
		// A range past the end of src throws.
		return Arrays.copyOfRange(src, start, start + length);
	}
}
