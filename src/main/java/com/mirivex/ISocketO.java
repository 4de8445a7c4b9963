package com.mirivex;

public interface ISocketO {
	
	public boolean isConnect();
	
	public void createSocket();
	
	public String sendMsg(String msg);
	
	public void closeSocket();
}
