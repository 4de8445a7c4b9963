/*
 * Holds the state shared by choice widgets: the buttons in usedList, a waiting flag that is true
 * while a choice is open, and choiceIndex, which is -1 until a button is picked. Subclasses fill
 * usedList and set waiting in SetupChoice. Update then polls each frame, and the first accepted
 * click calls CloseChoice. After that, IsFinish returns true and every button is disposed.
 */
package game.canvas;

import meltera.rt.XButton;
import meltera.rt.XInput;
import meltera.rt.XViewport;

import game.data.DButtonIndex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import main.rbrs.XGameValue;

public abstract class CChoiceBase{
	
	/**
	 * 判定是否是长按事件的产生
	 */
	public boolean isTouchLongComein = false;
	/**
	 * 当前选择栋结构
	 */
	public List<XButton> usedList = new ArrayList<XButton>();
	/**
	 * 指示当前是否进入等待状态
	 */
	public boolean waiting = false;
	
	/**
	 * 当前选择项目
	 */
	public int choiceIndex = -1;
	/**
	 * 选择项的文本容器
	 */
	protected Map<Integer, List<String>> mesMap1; 
	
	protected Map<Integer, List<String>> mesMap2;
	/**
	 * 判定是否是生命线
	 */
	public boolean isLifeLine;
	/**
	 * 建立选项按钮选项
	 * @param list
	 */
	public void SetupChoice(String[] list ,int xBase, int yBase,XViewport viewPort)
	{
	
	}
	public void SetupChoice(DButtonIndex[] list)
	{
	
	}
	/**
	 * 判定是否已经结束选项等待状态返回选项结果
	 */
	public boolean IsFinish()
	{
		return !waiting;
	}
	/**
	 * 更新选择逻辑
	 */
	public void Update()
	{
		if (!waiting) return;
		 for(XButton b : usedList)
		{
		 if(b == null) continue;
		 b.update();
		 // A long press over a button sets this flag, so the click that follows it is swallowed
		 // once instead of selecting.
		 if(b.back.IsSelectWithOpacity() && XInput.OnTouchLong)
             isTouchLongComein = true;
		 if(b.isClick()) 
		 {
			 if(isTouchLongComein){isTouchLongComein = false; return;}
			 //点击按钮音效
			 XGameValue.data.System.SEClick.Play();
			 choiceIndex = b.index;
			 CloseChoice();
			 return;
		 }
		}
	}
	/**
	 * 结束选项等待状态并释放资源
	 */
	public void CloseChoice()
	{
		waiting = false;
		Dispose();
	}
	/**
	 * 释放资源
	 */
	public void Dispose()
	{
		for(XButton b : this.usedList)
		{
			b.dispose();
		}
		if(mesMap1!=null)mesMap1.clear();
		if(mesMap2!=null)mesMap2.clear();
		// Clearing after disposal leaves usedList empty, so the next SetupChoice adds to a fresh
		// list.
		usedList.clear();
	}
}
