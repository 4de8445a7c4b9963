// Stand-in for the store's expansion-file download, which is not rebuilt: it says that the game
// data is missing and, when asked, checks again; once the file is there it returns result 10086.
package main.downAPKExpansion;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.orange.org_player_new_alone123.MyApplication;
import com.orange.org_player_new_alone151809gg.R;

import main.rbrs.ReadEXT;

public class SampleDownloaderActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloader);
		findViewById(R.id.check).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String[] paths = ReadEXT.getAPKExpansionFiles(SampleDownloaderActivity.this, MyApplication.extFileVersion, 0);
				if (paths.length > 0) {
					setResult(10086);
					finish();
				} else {
					((TextView) findViewById(R.id.status)).setText("仍未找到游戏数据，请下载后再试");
				}
			}
		});
	}
}
