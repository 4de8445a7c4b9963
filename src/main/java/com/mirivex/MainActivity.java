package com.mirivex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.facebook.R;

import org.json.JSONObject;

public class MainActivity extends Activity {
    
	private Button mButton;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abc_action_bar_title_item);
        
        ConnAction.getInstance().initialize(this, "", "");
    
		mButton = findViewById(com.google.android.gms.base.R.id.adjust_width);
		mButton.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View v) {
				try {
					ConnAction.getInstance().sendMsg("11", "11", new JSONObject().put("actId", "1").put("step", "1").put("entryId", "1").put("gindex", "1").toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
    }


	
	protected void onDestroy() {
		super.onDestroy();
		
		ConnAction.getInstance().uninitialize(this);
	};
}
