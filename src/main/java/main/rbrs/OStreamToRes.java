/*
 * Reads game resources out of the packed file at XGameValue.GamePath. XGameValue.resMap turns a
 * lower-cased name into the start offset and size that OWRFile.ReadRes reads. Results come back as
 * a Bitmap, raw bytes, or for audio a FileDescriptor over a temporary copy in the app cache that
 * MediaPlayer can open. readOafs builds DMovePic animations from those bytes and stores them in
 * XGameValue.oafs under their Graphics path.
 */
package main.rbrs;

import android.graphics.Bitmap;

import meltera.rt.XBitmap;
import meltera.rt.XVal;

import game.canvas.CMessage;
import game.data.DMovePic;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class OStreamToRes {
	FileInputStream fileInputStream = null;
	public Bitmap getBitmap(String fileName) {		
		// Names are lower-cased before lookup, so differently cased names find the same entry.
		int start = XGameValue.resMap.get(fileName.toLowerCase()).startPos;	
		int len = XGameValue.resMap.get(fileName.toLowerCase()).fileSize;
		return XBitmap.BBitmap(OWRFile.ReadRes(XGameValue.GamePath, start, len));
	}
	public byte[] getBin(String fileName) {	
		byte[] bt = null;
		// getKey strips GamePath and the final character from the name before the lookup.
		String key = getKey(fileName);
		try {
			int start = XGameValue.resMap.get(key.toLowerCase()).startPos;
			int len = XGameValue.resMap.get(key.toLowerCase()).fileSize;
			bt = OWRFile.ReadRes(XGameValue.GamePath, start, len);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bt;
	}
	private String replaceAllSlashes(String fileName){
		return fileName.replaceAll("\\\\", "").replaceAll("/", "");
	}
	public byte[] getOaf(String fileName) {
		byte[] bt = null;
		try {
			int start = XGameValue.resMap.get(fileName.toLowerCase()).startPos;
			int len = XGameValue.resMap.get(fileName.toLowerCase()).fileSize;
			bt = OWRFile.ReadRes(XGameValue.GamePath, start, len);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bt;
	}

	private byte[] getVoiceBin(String fileName) {	
		byte[] bt = null;
		try {
			int start = XGameValue.resMap.get(fileName.toLowerCase()).startPos;
			int len = XGameValue.resMap.get(fileName.toLowerCase()).fileSize;
			bt = OWRFile.ReadRes(XGameValue.GamePath, start, len);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bt;
	}

	/**
	 * The input stream stays open so the returned descriptor is still valid when MediaPlayer reads
	 * it. Each call writes a fresh temporary file.
	 */
	public FileDescriptor getfd(String fileName) {
		try {	
			
			File tempMp3 = File.createTempFile("temp", "mp3",XVal.context.getCacheDir());
			tempMp3.deleteOnExit();
			// For an unknown name bt is null, so fos.write throws NullPointerException; the catch
			// below turns that into a null return.
			byte[] bt=getVoiceBin(fileName.toLowerCase());	
			try (FileOutputStream fos = new FileOutputStream(tempMp3)) {
				fos.write(bt);
			}
			FileInputStream fis = new FileInputStream(tempMp3);
			return fis.getFD();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Example: with GamePath "G/", the name "G/Audio/se1x" becomes "Audio/se1".
	 */
	private String getKey(String fileName) {	
		String filename0 = fileName.replace(XGameValue.GamePath,"");
		return filename0.substring(0,filename0.length()-1);
	}
	
/**
 * If argv[11] is "1", the picture name comes from the string table entry indexed by argv[12];
 * otherwise argv[1] is the file name.
 */
public void readOafs(String[] argv){
	String picPath="";	
			boolean userString=(argv.length>11 )?(argv[11].equals("1")):false;
			if(userString){
				picPath="Graphics/"+CMessage.MadeString(XGameValue.system.string.GetString(Integer.valueOf(argv[12])),0,406);			
				OWRFile read=new OWRFile(picPath,true);				
				read.readData=XGameValue.stos.getOaf(picPath);
				DMovePic movePic=new DMovePic(read);
				XGameValue.oafs.put(picPath,movePic);
			}else{
				boolean isNew=false;
				// A name ending in oafx is read as it is; any other name is first tried with an x
				// appended, so "a.oaf" tries "a.oafx".
				if(argv[1].endsWith("oafx")){
						isNew=true;						
				}				
				picPath="Graphics/"+argv[1];			
				OWRFile read=new OWRFile(picPath,true);
				if(isNew){					
					read.readData=XGameValue.stos.getOaf(picPath);
				}else{
					read.readData=XGameValue.stos.getOaf(picPath+"x");
				}
				
				DMovePic movePic;
				// When the first read yields no bytes, the plain name is read and parsed with the
				// one-argument DMovePic constructor, so a file with no x variant still loads.
				if (read.readData != null && read.readData.length > 0) {
					movePic = new DMovePic(read, true);

				} else {
					read.readData = XGameValue.stos.getOaf(picPath);
					movePic = new DMovePic(read);
				}

				XGameValue.oafs.put(picPath, movePic);

			}
	
}
}
