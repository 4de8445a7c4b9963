package com.mirivex;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.R;

public class DA2 extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.abc_action_bar_title_item);


	}
}
