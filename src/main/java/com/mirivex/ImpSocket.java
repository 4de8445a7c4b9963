package com.mirivex;

import com.mirivex.data.UpConfig;

import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class ImpSocket implements ISocketO {
	
	private Socket socket;
	private DataOutputStream out;
	private InputStream in;
	
	public UpConfig config;
	
	/**
	 * 
	 * 作用：判断是否已连接
	 */
	public boolean isConnect() {
		boolean b = false;
		try {
			if (socket != null) {
				if (!socket.isClosed() && socket.isConnected()) {
					b = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * 
	 * 作用：创建socket，并同时接收一次下发的信息，作为当前续传的信息
	 */
	public void createSocket() {
		try{
			closeSocket();
			socket = new Socket(Constant.SERVERIP, Constant.PORT);
			
			socket.setKeepAlive(true);
			socket.setSoTimeout(Constant.S_MAX_TIME);
			
			in = socket.getInputStream();
			out = new DataOutputStream(socket.getOutputStream());
			
			//下发的配置中包含了续传的标志
			config = new UpConfig(getRs(in));
		} catch(UnknownHostException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * 作用：发送已编码好的msg
	 */
	public String sendMsg(String msg) {
		String rs = "";
		try{
			if (!isConnect()){ //重连socket
				createSocket();
			}
			out.write(msg.getBytes());
			out.flush();
			
			rs = getRs(in);
		} catch(SocketException e) {
			e.printStackTrace();
			/// 重连socket
			createSocket();
			return Constant.S_DIS;
		} catch(IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return rs;
	}

	/**
	 * 
	 * 作用：关闭socket
	 */
	public void closeSocket() {
		try{
			if(socket != null) {
				socket.close();
				socket.shutdownInput();
				socket.shutdownOutput();
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private String getRs(InputStream inputStream) {
		byte[] bs = new byte[Constant.MAX_LEN];
		String rs = "";
		try {
			int n = inputStream.read(bs);
			if (n < 0) throw new EOFException();// 服务器已关闭
			String s = new String(bs, 0, n);
			int a = s.indexOf("{");
			if (a >= 0) rs = s.substring(a, s.length());
		} catch (IOException e) {
			e.printStackTrace();
			///读取出错也需要关闭socket，下次重新连接
			closeSocket();
		}
		return rs;
	}
	
	/**
	 * 
	 * 作用：续传次数是否大于最大次数
	 */
	public boolean overMax(int count) {
		boolean b = true;
		try{
			int times = Integer.valueOf(config.time);	
			if (count <= times) b = false;
		} catch(Exception e){
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * 
	 * 作用：level是否需要续传，如果为0则不需要续传
	 */
	public boolean needUp() {
		boolean b = true;
		try{
			if (config.level.equals("0")) {
				 b = false;
			 }
		} catch(Exception e){
			e.printStackTrace();
		}
		return b;
	}
}
