package game.data;

import java.util.Arrays;

/**
 * 数值变量表，编号从0起；未设置的变量为0
 */
public class DVars {
	public int[] values = new int[0];

	public int GetVar(int index) {
		return index >= 0 && index < values.length ? values[index] : 0;
	}

	public void SetVar(int index, int value) {
		// The table grows to index + 1 and the gap fills with 0. The index must not be negative.
		if (index >= values.length)
			values = Arrays.copyOf(values, index + 1);
		values[index] = value;
	}
}
