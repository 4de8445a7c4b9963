package main.rbrs;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 商店的扩展文件（main.版本.包名.obb、patch.版本.包名.obb，在应用的 OBB 文件夹中）
 */
public class ReadEXT {
	/**
	 * 存在的扩展文件的路径，主文件在前；版本为0的不找
	 */
	public static String[] getAPKExpansionFiles(Context context, int mainVersion, int patchVersion) {
		List<String> paths = new ArrayList<String>();
		File dir = context.getObbDir();
		String[] kinds = { "main", "patch" };
		int[] versions = { mainVersion, patchVersion };
		for (int i = 0; i < 2; i++) {
			File f = new File(dir, kinds[i] + "." + versions[i] + "." + context.getPackageName() + ".obb");
			// A version of 0 or below is skipped even if a matching file exists. Main is always
			// listed before patch.
			if (versions[i] > 0 && f.isFile())
				paths.add(f.getPath());
		}
		return paths.toArray(new String[0]);
	}
}
