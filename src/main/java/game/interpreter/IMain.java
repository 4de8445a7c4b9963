/*
 * Runs one story's event list, moving Pos forward and building one event object at a time through
 * IEventList, while IndentStack holds the open if, loop and branch frames that those events push
 * and pop. While SubStory is set and unfinished, it is updated instead of this one. SaveLogic and
 * LoadLogic write and read the same sequence of ints: story id, resume index, a sub-story flag
 * followed by the sub-story's own data, then the stack entries, each led by a type tag.
 */
package game.interpreter;

import android.util.Log;

import meltera.rt.XVal;

import game.data.DEvent;
import game.data.DStory;
import game.scene.XOStart;
import game.scene.XSBGM;
import game.scene.XSCG;
import game.scene.XSCUI;
import game.scene.XSFile;
import game.scene.XSReplay;
import game.scene.XSSystem;
import game.scene.newAlone.ChongZhi;

import java.util.ArrayList;
import java.util.List;

import main.rbrs.OWRFile;
import main.rbrs.XGameValue;
import main.test.opalyer.OrgPlayerActivity;

public class IMain {	
	public String StoryName = "";
	private int StoryId;
	
	public List<LogicInfo> IndentStack;
	public IMain SubStory = null;
	private IEventBase Event = null;
	public DEvent[] Story = null;
	/**
	 * Starts true, so Update on a fresh interpreter ends it unless isCui is set; JumpStory clears
	 * it.
	 */
	public boolean IsEnd = true;
	public boolean isCui = false;
	/**
	 * Index of the current event; -1 before the first, because PosAdd increments before it builds.
	 */
	public int Pos = -1;
	public LogicInfo endLogic;
	public IMain(){
		IndentStack=new ArrayList<LogicInfo>();
		Log.d("初始化逻辑处理器", "缩进堆栈初始化");
	}
	public void Dispose(){
		try{
			if(Story != null){
				for(int i=0;i<Story.length;i++){
					for(int j=0;j<Story[i].Argv.length;j++){
						Story[i].Argv[j] = null;
					}
					Story[i] = null;
				}
				Story = null;
			}
			if(SubStory!=null){
				SubStory.Dispose();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void SaveLogic(List<Byte> list){
		OWRFile.writeInt(StoryId, list);
		List<LogicInfo> TempIndentStack=new ArrayList<LogicInfo>();
		for(int i=0;i<IndentStack.size();i++){
			TempIndentStack.add(IndentStack.get(i));
		}
		// Pos is clamped from -1 to 0 below so Story can be indexed; livePos puts the field back
		// at the end.
		int livePos = Pos;// 存档不改动正在运行的位置
		if(Pos < 0){
			Pos = 0;
		}
		// The index written here is where LoadLogic resumes, because JumpToIndex sets Pos one
		// lower and PosAdd then steps onto it. Example: Pos 5 holding a 101 after a 100 at 4
		// writes 4, so loading reruns event 4; after a 211 the current event itself is rerun.
		if(Pos < Story.length &&
			(Story[Pos].Code == 100 || Story[Pos].Code == 101 || Story[Pos].Code == 1010 || Story[Pos].Code == 1011 || Story[Pos].Code == 204)){
			if(Pos - 1 >= 0){
				if(Story[Pos - 1].Code != 211){
					OWRFile.writeInt(Pos != 0 ? Pos - 1 : 0, list);
				}else{
					OWRFile.writeInt(Pos, list);
				}
			}else{
				OWRFile.writeInt(Pos != 0 ? Pos - 1 : 0, list);
			}
		}else if(Pos + 1 < Story.length && Story[Pos].Code == 218){//自动存档读取事件
			OWRFile.writeInt(Pos != 0 ? Pos + 1 : 0, list);
		}else if(Pos + 1 < Story.length && Story[Pos].Code == 251){
			OWRFile.writeInt(Pos != 0 ? Pos + 1 : 0, list);
		}else{
			OWRFile.writeInt(Pos, list);
		}		
		if(SubStory!=null){
			OWRFile.writeInt(1, list);
			SubStory.SaveLogic(list);
		}else{
			OWRFile.writeInt(0, list);
		}
		// Stack entries come after the sub-story's block, which matches the order LoadLogic reads
		// them in.
		OWRFile.writeInt(TempIndentStack.size(), list);
	    for (int i=0; i < TempIndentStack.size(); i++){
	    	TempIndentStack.get(i).SaveData(list);
	    }
	    Pos = livePos;
	}
	
	/**
	 * Returns 0 after loading, or -1 when the story id is not found; in that case nothing after
	 * the id is read.
	 */
	public int LoadLogic(OWRFile read){
		int index=-1;
		//加载Storyid
		int StoryId=read.read_int32();
		//加载对应story
		if(JumpStory(StoryId)!=-1){
			int Pos=read.read_int32();
			JumpToIndex(Pos);
			int isSubStory=read.read_int32();
			if(isSubStory!=0){
				// JumpStory cleared SubStory above, so the saved sub-story is rebuilt only after
				// it.
				SubStory=new IMain();
				SubStory.LoadLogic(read);
			}
			int indentStackLength=read.read_int32();
			int temp = indentStackLength;
			// For codes 101, 1010, 1011 and 204 the last stack entry is read but dropped, as that
			// event pushes it again when it reruns. A choice is saved one back, so after a text
			// (100) the choice is the next event.
			if(Story != null && Pos + 1 < Story.length && Pos >= 0 && Story[Pos] != null && Story[Pos].Code == 100){
				Pos++;
			}
			if(Story != null && Story.length > Pos && Story[Pos] != null && 
			   (Story[Pos].Code == 101 || Story[Pos].Code == 1010 || Story[Pos].Code == 1011 || Story[Pos].Code == 204) && indentStackLength > 0){
				indentStackLength --;
			}
			boolean keepEntry=true;
			// Every saved entry is read so the stream stays aligned; once i reaches the reduced
			// length, the rest are read and thrown away. Example: 3 entries with one dropped keeps
			// entries 0 and 1.
			for(int i=0;i<temp;i++){
				int type=read.read_int32();
				if(indentStackLength <= i){
					keepEntry=false;
				}
			    if (type==0){
			      //IF逻辑
			      IFInfo If=new IFInfo(0);
			      If.LoadData(read);
			      if(keepEntry==true){
					  IndentStack.add(If);
			      }
			    }else if (type==1){
			      //循环逻辑
			      LoopInfo Loop=new LoopInfo(0,0);
			      Loop.LoadData(read);
			      if(keepEntry==true){
					  IndentStack.add(Loop);
			      }
			    }else if (type==2){
			      //分支逻辑
			      BranchInfo branch=new BranchInfo(new int[]{},0);
			      branch.LoadData(read);
			      if(keepEntry==true){
					  IndentStack.add(branch);
				  }			      
			    }			    
			}
			index=0;
		}
		return index;
	}
	
	/**
	 * Story is cleared first, so an unknown id leaves it null and returns -1 with the other fields
	 * untouched.
	 */
	public int JumpStory(int num){
		int index=-1;
		Story=null;
		DStory StoryTalk=XGameValue.data.GetStory(num);
		if(StoryTalk!=null){
			SubStory=null;
			StoryName=StoryTalk.Name;
			StoryId=StoryTalk.Id;
			Story=StoryTalk.Events;
			Pos=-1;
			IndentStack.clear();
			Event=null;
			IsEnd=false;
			index=0;
		}
		return index;
	}
	
	/**
	 * Runs a given event array from its start, keeping StoryName, the story id and SubStory.
	 */
	public void JumpStory(DEvent[] story){	
		Pos=-1;
		IndentStack.clear();
		Event=null;
		IsEnd=false;
		Story=story;
	}
	
	public boolean IsFinish(){
		return IsEnd;
	}
	
	public void EndInterpreter(){		
		XGameValue.canvas.Clear();
		XVal.scene=new XOStart();
		SubStory=null;
		Event=null;
		Story=null;
		IsEnd=true;
		Pos=-1;
		((OrgPlayerActivity)XVal.context).showAD();
	}

	/**
	 * A running sub-story takes the whole call. Otherwise the loop returns while one of the listed
	 * scenes is shown, and builds events until one's Init returns true or an unfinished event is
	 * updated. Null events make PosAdd false, so the loop advances again; at the end of Story
	 * PosAdd sets IsEnd and the first condition returns.
	 */
	public void Update(){
		if(IsEnd){
			if(isCui)return;
			EndInterpreter();
			return;
		}
		if(SubStory!=null && SubStory.IsFinish()){
			SubStory=null;
		}
		if(SubStory!=null && !SubStory.IsFinish()){
			SubStory.Update();
			return;
		}
		while(true){
			if(XVal.scene instanceof XSReplay || 
			   XVal.scene instanceof XSFile ||
			   XVal.scene instanceof XSReplay || 
			   XVal.scene instanceof XSSystem || 
			   XVal.scene instanceof XSCG || 
			   XVal.scene instanceof XSBGM || 
			   XVal.scene instanceof XSCUI){
				return;
			}
			if((Event==null && IsEnd) || ((Event==null || Event.IsFinish()) && (PosAdd()))){
				return; 
			}
			if(Event!=null && !Event.IsFinish()){
				Event.Update();
				return;
			}
		}
	}

	/**
	 * Steps the same way as Update; the scene check runs only for button events, and there the
	 * ChongZhi scene and IsEnd also stop it.
	 */
	public void UpdateSCUI(boolean isButtonEvent){
		if(IsEnd){
			if(isCui)return;
			EndInterpreter();
			return;
		}

		if(SubStory!=null && SubStory.IsFinish()){
			SubStory=null;
		}
		if(SubStory!=null && !SubStory.IsFinish()){
			SubStory.UpdateSCUI(isButtonEvent);
			return;
		}
		
		while(true){
			if(isButtonEvent){
				if(XVal.scene instanceof XSReplay || 
				   XVal.scene instanceof XSFile || 
				   XVal.scene instanceof XSReplay || 
				   XVal.scene instanceof XSSystem || 
				   XVal.scene instanceof XSCG || 
				   XVal.scene instanceof XSBGM || 
				   XVal.scene instanceof ChongZhi || IsEnd){
					return;
				}
				if((Event==null && IsEnd) || ((Event==null || Event.IsFinish()) && (PosAdd()))){
					return; 
				}
				if(Event!=null && !Event.IsFinish()){
					Event.Update();
					return;
				}
			}else{
			
				if((Event==null && IsEnd) || ((Event==null || Event.IsFinish()) && (PosAdd()))){
					return;
				}
				if(Event!=null && !Event.IsFinish()){
					Event.Update();
					return;
				}
			}
		}
	}

	/**
	 * Returns the built event's Init result. It returns false at the end of Story, with IsEnd set,
	 * and false when building throws, after printing the exception.
	 */
	public boolean PosAdd(){
		Pos++;
		if(Story==null){
			IsEnd=true;
			Event=null;
			return false;
		}else if(Pos>=Story.length){
			IsEnd=true;
			Event=null;
			return false;
		}
		try{
			return MakerEvent(Story[Pos]);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean  MakerEvent(DEvent event){
		// A new IEventList is made for each event; a null result means the event is skipped.
		Event=new IEventList().MakeEvent(event,this);
		return Event==null ? false: Event.Init();
	}
	
	public void JumpToIndex(int Index){
		Event=null;
		// One less than Index because PosAdd increments first, so JumpToIndex(3) makes the next
		// PosAdd run Story[3].
		Pos=Index-1;
		if(Pos>=Story.length){
			IsEnd=true;
			Event=null;
		}		
	}
	
	/**
	 * Each SaveData writes its own type tag (0 if, 1 loop, 2 branch). LoadLogic reads that tag
	 * before it calls LoadData, so LoadData must not read it.
	 */
	public abstract class LogicInfo {

	  public abstract void LoadData(OWRFile read);
	  public abstract void SaveData(List<Byte> list);
	}
		
	public class LoopInfo extends LogicInfo{
		
		public int LoopIndex ;
		public int BreakIndex ;
		
		public LoopInfo(int l,int b){
			LoopIndex=l;
			BreakIndex=b;
		}
		
		public void SaveData(List<Byte> list){
			OWRFile.writeInt(1, list);
			OWRFile.writeInt(LoopIndex, list);
			OWRFile.writeInt(BreakIndex, list);
		}
		
		public void LoadData(OWRFile read){
			this.LoopIndex=read.read_int32();
			this.BreakIndex=read.read_int32();
		}
	}
	
	public class IFInfo extends LogicInfo{
		
		public int FinishJumpIndex;
				
		public IFInfo(int f){
			this.FinishJumpIndex=f;
		}

		public void SaveData(List<Byte> list){
			OWRFile.writeInt(0, list);
			OWRFile.writeInt(FinishJumpIndex, list);
		}
		
		public void LoadData(OWRFile read){
			this.FinishJumpIndex=read.read_int32();
		}

	}
	
	public class BranchInfo extends LogicInfo{
		
		
		/**
		 * Jump target for each choice number; GetJumpIndex indexes it directly, so the choice must
		 * be within its length.
		 */
		private  int[] ChoiceJumpIndex;
		
		public int FinishJumpIndex;
		
		public BranchInfo(int[] Cindex,int FIndex){
			ChoiceJumpIndex=Cindex;
			FinishJumpIndex=FIndex;
		}
		
		public int GetJumpIndex(int index){
			return ChoiceJumpIndex[index];
		}
		
		public void SaveData(List<Byte> list){
			OWRFile.writeInt(2, list);
			OWRFile.writeInt(ChoiceJumpIndex.length, list);
			for(int i=0;i<ChoiceJumpIndex.length;i++){
				OWRFile.writeInt(ChoiceJumpIndex[i], list);
			}
			OWRFile.writeInt(FinishJumpIndex, list);			
		}
		
		public void LoadData(OWRFile read){
			ChoiceJumpIndex=new int[read.read_int32()];
			for(int i=0;i<ChoiceJumpIndex.length;i++){
				ChoiceJumpIndex[i]=read.read_int32();
			}
			FinishJumpIndex=read.read_int32();
		}
		
	}
	
	/**
	 * Pops frames from the top until a BranchInfo is reached, throwing away the others on the way.
	 * It returns null, and stores null in endLogic, when the stack runs empty or a null entry is
	 * met. Example: with IF on top of Branch on top of Loop, IF is dropped, Branch is returned and
	 * only Loop is left.
	 */
	public BranchInfo AuxFetchBranchInfo(){
		LogicInfo logic=null;
		while (true){
			if (IndentStack.size()>0){
				logic=IndentStack.get(IndentStack.size()-1);
				IndentStack.remove(IndentStack.size()-1);
				if (logic==null){
					break;
				}
				if (logic instanceof BranchInfo){
					break;
				}
			}else{
				logic=null;
				break;
			}
		}
		endLogic=(BranchInfo) logic;
		return (BranchInfo) logic;
	}
	
	/**
	 * Pops the same way as AuxFetchBranchInfo but stops at a LoopInfo; frames above it are lost.
	 */
	public LoopInfo AuxFetchLoopInfo(){
		LogicInfo logic=null;
		while (true){
			if (IndentStack.size()>0){
				logic=IndentStack.get(IndentStack.size()-1);
				IndentStack.remove(IndentStack.size()-1);
				if (logic==null){
					break;
				}
				if (logic instanceof LoopInfo){
					break;
				}
			}else{
				logic=null;
				break;
			}
		}
		endLogic=(LoopInfo) logic;
		return (LoopInfo) logic;
	}
	
	/**
	 * Pops the same way but stops at an IFInfo, which is also kept in endLogic.
	 */
	public IFInfo AuxFetchIfInfo(){
		LogicInfo logic=null;
		while (true){
			if (IndentStack.size()>0){
				logic=IndentStack.get(IndentStack.size()-1);
				IndentStack.remove(IndentStack.size()-1);
				if (logic==null){
					break;
				}
				if (logic instanceof IFInfo){
					break;
				}
			}else{
				logic=null;
				break;
			}
		}
		endLogic=(IFInfo) logic;
		return (IFInfo) logic;
	}

}
