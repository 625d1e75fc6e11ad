/*
 * Wires the socket base to SocketBinderServer: every request body read by the base is given to a
 * fresh SocketBinderServer, and its reply becomes the response payload.
 */
package com.drarivik.duba.socketbinder.server;

import com.drarivik.duba.socketbinder.SocketBinderServer;

public class IPCServerSocket extends IPCServerSocketBase { 

    public IPCServerSocket(String strSocketName) {
        super(strSocketName);
    }
    @Override
	public void wakeupSocket(){
		super.wakeupSocket();
	}
    @Override
    public byte[] TransferBufferServer(byte[] buffer) {
		SocketBinderServer SocketBinder=new SocketBinderServer(); 
		return SocketBinder.TransferBufferServer(buffer);
    }
    
}
