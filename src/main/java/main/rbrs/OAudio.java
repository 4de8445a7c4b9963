/*
 * Plays four audio channels (sound effects, background music, background sound and voice) through
 * four shared static MediaPlayer instances. Each play or start method resets its player and loads
 * one of two sources. It uses the path GamePath plus name plus endIndex, or, when XGameValue.isNew
 * is set, a descriptor from XGameValue.stos.getfd. It then prepares, sets the volume and starts.
 * Volumes are 0–100 levels scaled by a system percentage through GetCurrentVoice and mapped to
 * MediaPlayer's 0.0–1.0 gain. BgmFade and BgsFade arm countdown fades that advance one step per
 * Update call, so Update must keep being called for a fade to progress.
 */
package main.rbrs;

import android.media.MediaPlayer;

import meltera.rt.XVal;

import java.io.FileDescriptor;
import java.io.IOException;

public class OAudio {
		
		/**
		 * Each player is created once and reused; play methods reset it rather than building a new
		 * one, so a new sound cuts off the one before it on the same channel.
		 */
		static MediaPlayer SE=new MediaPlayer();
		static MediaPlayer BGM=new MediaPlayer();
		static MediaPlayer BGS=new MediaPlayer();
		static MediaPlayer Voice=new MediaPlayer();
		public static int tSeV=100;//Se预览音量
		public static int tBgmV=100;//bgm预览音量
		public static int tBgsV=100;//bg预览音量		
		public static int tVoiceV=100;//voice预览音量
		/**
		 * StartBGM and StartBGS compare against these names so that asking for the track already
		 * playing does not restart it.
		 */
		static String PlayBGM="";
		static String PlayBGS="";
		/**
		 * Appended straight after the name with no separator added.
		 */
		static String endIndex="0";//音乐的文件后缀名	
		static boolean BGMFade=false;
		static boolean BGSFade=false;
		/**
		 * Frames left in the BGM fade and the count it began with; their ratio scales the volume.
		 */
		static int BGMFadeTime=0;
		static int BGMFadeTimeMax=0;
		
		static int BGSFadeTime=0;
		static int BGSFadeTimeMax=0;
		/**
		 * Each pause has its own try, so a player in a state where pause fails does not keep the
		 * other players from pausing.
		 */
		public static void AudioStop(){
			try{
			SE.pause();
			}catch (Exception e) {}
			try{
			BGM.pause();
			}catch (Exception e) {}
			try{
			Voice.pause();
			}catch (Exception e) {}
			try{
			BGS.pause();
			}catch (Exception e) {}
		}
		/**
		 * Each start has its own try, so a player that was never loaded does not stop the others
		 * from resuming.
		 */
		public static void AudioStart(){
			try{
			SE.start();
			}catch (Exception e) {}
			try{
			BGM.start();
			}catch (Exception e) {}
			try{
			Voice.start();
			}catch (Exception e) {}
			try{
			BGS.start();
			}catch (Exception e) {}
		}
		/**
		 * Example: system.SeV 80 and Volume 50 give GetCurrentVoice 40, so the gain is 0.4 on both
		 * sides.
		 */
		public static void PlaySE(String str,int Volume)
		{        
			String soundFile;
			FileDescriptor df;
			try {			
				
				soundFile=XGameValue.GamePath+str+endIndex;							
				// reset returns the player to idle, which setDataSource requires before a new
				// source can be loaded.
				SE.reset();				
				if(!XGameValue.isNew){
					SE.setDataSource(soundFile);
					SE.prepare();
					SetSeVolumeGame(GetCurrentVoice(XGameValue.system.SeV, Volume));					
					SE.start();
					
				}else{
					// A null descriptor means the resource could not be read, and the sound is
					// skipped without error.
					df=XGameValue.stos.getfd(str);
					if(df!=null){
						SE.setDataSource(XGameValue.stos.getfd(str));
						SE.prepare();
						SetSeVolumeGame(GetCurrentVoice(XGameValue.system.SeV, Volume));					
						SE.start();
			        }
				}

				
			} catch (Exception e) 
			{		
				
			}	
		}
		static MediaPlayer.OnErrorListener error=new MediaPlayer.OnErrorListener() {			
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				
				mp.release();
				return false;
			}
		};
		static MediaPlayer.OnCompletionListener completion=new MediaPlayer.OnCompletionListener(){
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		};
		/**
		 * stop then reset leaves the player idle and ready for the next setDataSource.
		 */
		public static void StopSE()
		{
			SE.stop();	
			SE.reset();
		}
		/**
		 * Maps 0–100 to 0.0–1.0 on both channels; 100 gives 1.0 and 25 gives 0.25.
		 */
		public static void SetSeVolumeGame(int v){
			float value=(v*1.0f)/100f;
			if(SE!=null)SE.setVolume(value, value);
		}
		/**
		 * Follows the same steps as PlaySE on the Voice player, scaled by system.VoiceV; only
		 * IOException is caught here.
		 */
		public static void PlayVoice(String str,int Volume)
		{
			String soundFile="";
			FileDescriptor df;
			try {				
						
				soundFile=XGameValue.GamePath+str+endIndex;				
				Voice.reset();				
				if(!XGameValue.isNew){
					Voice.setDataSource(soundFile);
					Voice.prepare();
					SetVoiceVolumeGame(GetCurrentVoice(XGameValue.system.VoiceV, Volume));					
					Voice.start();
				
				}else{
					df=XGameValue.stos.getfd(str);
					if(df!=null){
						Voice.setDataSource(XGameValue.stos.getfd(str));
						Voice.prepare();
						SetVoiceVolumeGame(GetCurrentVoice(XGameValue.system.VoiceV, Volume));					
						Voice.start();
			        }
				}
			} catch (IOException e) 
			{		
				
			}	
		}
		public static void StopVoice()
		{		
			Voice.stop();
			Voice.reset();
		}
		public static void SetVoiceVolumeGame(int v){
			float value=(v*1.0f)/100f;
			if(Voice!=null)Voice.setVolume(value, value);
		}
		/**
		 * When the same name is already playing, only the volume changes; otherwise the name is
		 * recorded and the track is reloaded.
		 */
		public static void StartBGS(String str,int Volume)
		{
			String soundFile;
			FileDescriptor df;
			try {								
					if(PlayBGS.equals(str)&&BGS.isPlaying()){						
						SetBGSVolumeGame(GetCurrentVoice(XGameValue.system.BgsV,Volume));
					}else{
					PlayBGS=str;						
					BGS.reset();
					soundFile=XGameValue.GamePath+str+endIndex;							
					if(!XGameValue.isNew){
						BGS.setDataSource(soundFile);
						BGS.prepare();
						SetBGSVolumeGame(GetCurrentVoice(XGameValue.system.BgsV, Volume));
						BGS.start();
						// Looping keeps the sound repeating until StopBGS is called or a fade ends
						// it.
						BGS.setLooping(true);
						
					}else{
						df=XGameValue.stos.getfd(str);
						if(df!=null){
							BGS.setDataSource(XGameValue.stos.getfd(str));
							BGS.prepare();
							SetBGSVolumeGame(GetCurrentVoice(XGameValue.system.BgsV, Volume));
							BGS.start();
							BGS.setLooping(true);//设置一直循环播放  
				        }
					}
					
				}
			} catch (IOException e) 
			{			
				
			}	
		}
		/**
		 * Clearing BGSFade keeps FadeBGS from touching the stopped player.
		 */
		public static void StopBGS()
		{
			BGS.stop();
			BGS.reset();
			BGSFade=false;
		}

		/**
		 * time is multiplied by XVal.FPS to give a step count; FPS 60 and time 2 give 120 Update
		 * calls. A time of 0 stops the track on the next Update.
		 */
		public static void BgsFade(int time){			
			BGSFadeTime=BGSFadeTimeMax=(XVal.FPS*time);			
			BGSFade=true;
		}
		/**
		 * Fades from system.BgsV, not from the Volume given to StartBGS. With 120 steps and BgsV
		 * 100, after 30 calls the counter is 90 and the gain is 90/120 = 0.75.
		 */
		private static void FadeBGS(){
			if(BGSFade){			
				
				BGSFadeTime--;
				float t=((float)BGSFadeTime)/((float)BGSFadeTimeMax);
				float m=GetBGSVolume()*t;
				// The player is stopped, not reset, so isPlaying turns false and a later StartBGS
				// with the same name reloads the track.
				if(BGSFadeTime<=0){
					BGSFadeTime=0;	
					BGSFade=false;
					BGS.stop();
				}else{
					BGS.setVolume(m, m);
				}
				
			}
		}
		public static void SetBGSVolumeGame(int v){
			float value=(v*1.0f)/100f;
			if(BGS!=null)BGS.setVolume(value, value);
		}
		private static float GetBGSVolume(){
			return XGameValue.system.BgsV/100f;
		}

		/**
		 * If the same track is playing, a running fade is cancelled and the volume restored, so
		 * calling this mid fade-out keeps the music going.
		 */
		public static void StartBGM(String str,int Volume)
		{
			String soundFile;
			FileDescriptor df;
			try {								
					
				if(PlayBGM.equals(str)&&BGM.isPlaying()){					
					if(BGMFade){
						BGMFade=false;						
					}
					SetBgmVolumeGame(GetCurrentVoice(XGameValue.system.BgmV, Volume));
				}else{
					StopBGM();
						PlayBGM=str;					
					soundFile=XGameValue.GamePath+str+endIndex;							
					BGM.reset();
					if(!XGameValue.isNew){
						BGM.setDataSource(soundFile);
						BGM.prepare();
						SetBgmVolumeGame(GetCurrentVoice(XGameValue.system.BgmV, Volume));
						BGM.start();
						BGM.setLooping(true);
						
					}else{
						df=XGameValue.stos.getfd(str);
						if(df!=null){
							BGM.setDataSource(df);
							BGM.prepare();
							SetBgmVolumeGame(GetCurrentVoice(XGameValue.system.BgmV, Volume));
							BGM.start();
							BGM.setLooping(true);//设置一直循环播放  
				        }
					}
					
				}

				
			} catch (IOException e) 
			{			
				
			}	
		}
		public static void StopBGM()
		{			
			BGM.stop();
			BGM.reset();
			BGMFade=false;
		}
		/**
		 * A value of 0, including a volume of 0 passed to SetBgmVolumeGame, counts as unset.
		 */
		private static int storedVolume=0;
		/**
		 * Uses the same step count as BgsFade: XVal.FPS times time.
		 */
		public static void BgmFade(int time){
			BGMFadeTime=BGMFadeTimeMax=(XVal.FPS*time);			
			BGMFade=true;
		}
		/**
		 * Example: storedVolume 40 and 100 steps; after 50 calls t is 0.5, so the gain is 0.4 ×
		 * 0.5 = 0.2.
		 */
		private static void FadeBGM(){
			if(BGMFade){
				BGMFadeTime--;
				float t=((float)BGMFadeTime)/((float)BGMFadeTimeMax);
				float m=0;	
				// storedVolume holds the last volume passed to SetBgmVolumeGame. When it is set,
				// the fade starts from that level instead of system.BgmV.
				if(storedVolume>0){
					m=storedVolume/100f*t;
				}else{
					m=GetBGMVolume()*t;
				}
				// When the counter reaches zero the track is stopped, not only silenced, and
				// storedVolume is cleared so a later fade falls back to system.BgmV.
				if(BGMFadeTime<=0){
					if(BGMFade){
						BGM.stop();		
						storedVolume=0;		
						BGMFadeTime=0;	
						BGMFade=false;
					}					
				}else{
					BGM.setVolume(m, m);
				}				
			}
		}
		/**
		 * The v recorded here is already scaled by GetCurrentVoice when it comes from StartBGM.
		 */
		public static void SetBgmVolumeGame(int v){
			float value=(v*1.0f)/100f;
			if(BGM!=null){
				storedVolume=v;
				BGM.setVolume(value, value);
			}
		}
		private static float GetBGMVolume(){
			return XGameValue.system.BgmV/100f;
		}
		/**
		 * Drives both fades; without regular calls, BgmFade and BgsFade have no effect.
		 */
		public static void Update(){
			FadeBGM();
			FadeBGS();
		}
		/**
		 * per is a 0–100 percentage and the result is truncated; per 33 and volume 50 give 16.5,
		 * which becomes 16.
		 */
		public static int GetCurrentVoice(int per,int volume){
			
			float f=(per*1.0f)/(100f);			
			
			return (int) ((volume*f)*1f);
		}
		/**
		 * 加密解密 ,使用得异或算法
		 * @param bs2 源数据
		 * @param dst 输出数据
		 * @param key2 key值
		 * @param bitCount 每段长度
		 * @return dst
		 */
		public static byte[] XOR(byte[] bs2,byte[] dst,byte[] key2,int bitCount) {
			byte[] bs,key;
			bs=bs2;
			key=key2;			
			// cval is the length rounded down to a multiple of bitCount. For 10 bytes and bitCount
			// 4, cval is 8: bytes 0–7 use key[0..3] in blocks, and bytes 8–9 use key[0] and key[1]
			// in the tail loop.
			int cval=bs.length-(bs.length%bitCount);			
			for(int i=0;i<cval;i+=bitCount){
				for(int n=0;n<bitCount;n++){		
					// An exception on one byte is swallowed and that byte of dst is left as it
					// was.
					try{
					dst[i+n]=(byte) (bs[i+n]^key[n]);
					}catch (Exception e) {						
					}
				}
			}		
			// This tail loop has no try, so a key shorter than the remainder throws here.
			for(int i=1;i<=bs.length-cval;i++){
				
				dst[cval+i-1]=(byte) (bs[cval+i-1]^key[i-1]);
			}
			return dst;
		}

}
