package main.disanfang;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
	public static final String FILE_NAME = "share_data";

	/**
	 * 按默认值的类型读取偏好设置中的值
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		// Callers must pass a default of the stored type, because SharedPreferences throws
		// ClassCastException on a mismatch.
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		if (defaultObject instanceof String)
			return sp.getString(key, (String) defaultObject);
		if (defaultObject instanceof Integer)
			return sp.getInt(key, (Integer) defaultObject);
		if (defaultObject instanceof Boolean)
			return sp.getBoolean(key, (Boolean) defaultObject);
		if (defaultObject instanceof Float)
			return sp.getFloat(key, (Float) defaultObject);
		if (defaultObject instanceof Long)
			return sp.getLong(key, (Long) defaultObject);
		// A null default, or a default of any other type, gives null.
		return null;
	}
}
