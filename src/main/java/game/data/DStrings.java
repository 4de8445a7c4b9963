package game.data;

import java.util.Arrays;

/**
 * 字符串变量表，编号从0起；未设置的为空串
 */
public class DStrings {
	public String[] values = new String[0];

	public String GetString(int index) {
		// Out-of-range and null entries both read as "".
		return index >= 0 && index < values.length && values[index] != null ? values[index] : "";
	}

	public void SetString(int index, String value) {
		// The table grows to index + 1, and new slots are null. The index must not be negative.
		if (index >= values.length)
			values = Arrays.copyOf(values, index + 1);
		values[index] = value;
	}
}
