package main.zhangyue;

import android.content.Context;

import meltera.rt.XVal;

import game.scene.newAlone.MenuDS;

/**
 * 机构菜单：打开下拉菜单 MenuDS
 */
public class ShowBox {
	public void show(Context context) {
		XVal.scene = new MenuDS();
	}
}
