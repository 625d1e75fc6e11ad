/*
 * Runs a local (Unix-domain) socket server that answers one framed request per connection. Init
 * creates the LocalServerSocket under the given name and must be called before run, which starts a
 * single listen thread and a cached thread pool. The listen thread accepts clients and hands each
 * one to an IPCRunnable on the pool. Each runnable reads a header, version, length and body,
 * passes the body to the overridable TransferBufferServer and, when that returns non-null, writes
 * back a frame with the same layout. stop sets the stop flag, shuts down the pool, calls the
 * wakeupSocket hook and closes the server socket so the blocked accept ends.
 */
package com.drarivik.duba.socketbinder.server;

import android.system.Os;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Build;
import android.util.Log;

import com.drarivik.duba.socketbinder.UnitConvert;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class IPCServerSocketBase {
	
	private static final String TAG="IPC";

	private LocalServerSocket mServerSocket; 
	/**
	 * Read timeout in milliseconds applied to each accepted client socket, so a client that stops
	 * sending cannot hold a pool thread indefinitely.
	 */
	private static int CONNECTION_TIMEOUT_MILLIS = 5000;
	/**
	 * bRunning guards run against starting twice; mbStoped is polled by the listen thread and is
	 * set only by stop.
	 */
	private boolean bRunning; 
	private boolean mbStoped;
	ExecutorService mThreadPool;
	private String mSocketName;
	private SocketListenThread mListenThread;

	
	/**
	 * Logging hook with an empty body; every OutputLog call in this class currently has no effect.
	 */
	public static synchronized  void OutputLog(String msg){
		
	}
	// hook called by stop() before the server socket is closed
	public void wakeupSocket() {
	}
	/**
	 * Request handler for subclasses: it receives the request body, and a null return means no
	 * response frame is written before the socket closes.
	 */
	public byte[] TransferBufferServer(byte[] buffer){
		return null;
	}
	@Override
	protected void finalize() throws Throwable {
		Log.d(TAG,"IPCServerSocketBase call finalize");
		stop();
		super.finalize();
	}
	public IPCServerSocketBase(String strSocketName) {
		
		bRunning = false;
		mbStoped = false;
		mServerSocket = null;
		mThreadPool = null;
		mSocketName = strSocketName;
		mListenThread = null;
	}
	
	/**
	 * Precondition: Init must have succeeded, since the listen thread calls accept on
	 * mServerSocket. A fresh pool is created on every start because stop shuts down the previous
	 * one.
	 */
	public synchronized void run(){
		if(bRunning){
			return;
		}	
		bRunning = true;
		mbStoped = false;
		// only one listen thread, so it is kept as a member
		if( mListenThread == null ){
			// stop sets mListenThread to null, so a run after stop builds a new thread; a Thread
			// object cannot be started a second time.
			mListenThread = new SocketListenThread();
			OutputLog("new SocketListenThread()\n");
		}
			
		mThreadPool = Executors.newCachedThreadPool();
		
		OutputLog("mListenThread.start()\n");
		mListenThread.setName("ipc0");
		mListenThread.start();
		
	}	
	
	/**
	 * Accept loop. It runs until mbStoped is seen, either before an accept or right after one
	 * returns.
	 */
	public class SocketListenThread extends Thread
	{
		@Override
		public void run() {
			
			LocalSocket socket = null;	
			
			while(true)
			{
				if(mbStoped){
					return;
				}
			    try {
			    	// Blocks until a client connects; closing mServerSocket in stop makes this
			    	// throw, and the next loop pass then sees mbStoped and returns.
			    	socket = mServerSocket.accept();
			    	
			    	// A client accepted while stop was in progress is closed at once rather than
			    	// served.
			    	if(mbStoped){
			    		
			    		OutputLog("IPCServerSocket LocalSocket socket = mServerSocket.accept()\n");
			    		
						if( socket != null ){
							try {
								
								OutputLog("mServerSocket.accept is Stop\n");
								socket.close();
								Log.e(TAG, "mServerSocket.accept is Stop");
								
							} catch (IOException e) {
								e.printStackTrace();
								OutputLog("socket.close() exception "+e.getMessage()+" \n");
							}
						}
						
						return;
					}
			    	
					if( socket != null ){
						startEchoThread(socket);		
					}
					
			    }  catch (IOException e) {
			    	e.printStackTrace();
					OutputLog("mServerSocket.accept IOException "+e.getMessage()+" \n");
				} catch (Exception e) {
					OutputLog("mServerSocket.accept Exception "+e.getMessage()+" \n");
				}
			}
			
	
		}
		/**
		 * Queues the connection on the pool; if the pool is shut down, null, or rejects the task,
		 * the socket is closed here so the client sees the connection end instead of waiting.
		 */
		private void startEchoThread(LocalSocket socket) {			
			final Runnable task = new IPCRunnable(socket);
			if (!mThreadPool.isShutdown()) {
				try {
		            mThreadPool.execute(task);
		            return;
		        } catch (final NullPointerException e) {
		        } catch (final RejectedExecutionException e) {
		        }
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
	/**
	 * Order matters: the flag is set first so the listen thread exits when accept fails after the
	 * socket is closed. bRunning is cleared only if no exception occurs, and only then can run
	 * start again.
	 */
	public synchronized void stop() {
		OutputLog("IPCServerSocket.stop()\r\n");
		try{
			mbStoped=true;
			if (mThreadPool != null) {
				mThreadPool.shutdown();
			}
			wakeupSocket();
			OutputLog("IPCServerSocket.stop() mDefSvcIpcClient.Close Socket\n");	
			if(mServerSocket!= null) {
				mServerSocket.close();
				mServerSocket = null;
			}
			if( mListenThread != null ){
				mListenThread.interrupt();
				mListenThread = null;
			}				
			bRunning = false;
		} catch (IOException e) {
			e.printStackTrace();	
			OutputLog("IPCServerSocket.stop() IOException "+e.getMessage());
		} catch (Exception e) {
			OutputLog("IPCServerSocket.stop() Exception "+e.getMessage());
		} 
	}
	
	/**
	 * Binds the named local socket once; later calls return true without rebinding, and any
	 * failure leaves mServerSocket null and returns false.
	 */
	public synchronized boolean Init()
	{
		if(mServerSocket == null){
			Log.v(TAG, "IPCServerSocket OnInit...");
			OutputLog("IPCServerSocket oninit...\n");
			try {
				mServerSocket = new LocalServerSocket(mSocketName);
				if (mServerSocket == null)
				{
					Log.v(TAG, "new LocalServerSocket return null...");
					return false;
				}
			} catch (IOException e) {
				Log.v(TAG, "new LocalServerSocket IOException "+e.getMessage());
				return false;
			} catch (Exception e) {
				Log.v(TAG, "new LocalServerSocket Exception "+e.getMessage());
				return false;
			}
			
		}		
		return true;
	}
	/**
	 * Serves one connection: request frame is 8 fixed header bytes, a 4-byte big-endian version, a
	 * 4-byte big-endian body length, then the body.
	 */
	class IPCRunnable implements Runnable 
	{

		private LocalSocket mSocket = null;
		public IPCRunnable(LocalSocket socket) {
			mSocket = socket;
		}
		/**
		 * Loops because a single read may return fewer bytes than asked; it returns less than
		 * buf.length only when the stream ends first, leaving the rest of buf as zeros.
		 */
		private int readFully(InputStream in, byte[] buf) throws IOException {
			int total = 0;
			while (total < buf.length) {
				int n = in.read(buf, total, buf.length - total);
				if (n < 0) {
					break;
				}
				total += n;
			}
			return total;
		}
		public void run() {
			
			byte[] ov = null;
			OutputStream output = null;
			InputStream input = null;
			
			// fixed protocol header
			byte[] fixHeader = {75,73,78,71,83,79,70,84};
			try {
				// Bounds every blocking read below to CONNECTION_TIMEOUT_MILLIS; a timeout throws
				// and goes to the catch and finally.
				mSocket.setSoTimeout(CONNECTION_TIMEOUT_MILLIS);
				
				mSocket.getSendBufferSize();
				int receiveBufferSize = mSocket.getReceiveBufferSize();
				
				input = mSocket.getInputStream();
				output = mSocket.getOutputStream();
				
				//check the head
				byte[] buffers = new byte[8];
				@SuppressWarnings("unused")
				int recvLen = readFully(input, buffers);
				boolean bHead=false;
				if( buffers[0] == 75 && buffers[1] == 73 && buffers[2] == 78 && buffers[3] == 71  && buffers[4] == 83  && buffers[5] == 79  && buffers[6] == 70  && buffers[7] ==84){
					bHead=true;
				}
				if (!bHead){
					return ;
				};
				
				//recv version
				byte[] buffers2 = new byte[4];
				recvLen = readFully(input, buffers2);
					
				int ver= UnitConvert.bytes2int(buffers2, ByteOrder.BIG_ENDIAN);
				
				// Only versions up to 1 are accepted; a short read leaves zero bytes, which gives
				// version 0 and passes.
				if(ver>1)
				{
						Log.d(TAG,"PROTOCAL_VER error");  
						return ;
				};
				
				//recv body len
				byte[] buffers3 = new byte[4];
				recvLen = readFully(input, buffers3);	
				
				// Big-endian: bytes 00 00 01 00 give a body length of 256.
				int bodylen = UnitConvert.bytes2int(buffers3, ByteOrder.BIG_ENDIAN);
				
				// Bodies larger than the socket's receive buffer size are refused by closing
				// without a reply.
				if (bodylen>receiveBufferSize){
					return ;
				}
				
				buffers = new byte[bodylen];
				recvLen = readFully(input, buffers);
				if (recvLen < bodylen) {
					return ;
				}
				
				// The response frame repeats the request layout, with version fixed at 1 and the
				// length taken from the handler's output.
				ov = TransferBufferServer(buffers);
				if (ov!=null){
					byte[] prover=UnitConvert.int2bytes(1, ByteOrder.BIG_ENDIAN);

					output.write(fixHeader);
					output.write(prover);
					output.write(UnitConvert.int2bytes(ov.length, ByteOrder.BIG_ENDIAN));
					output.write(ov);
					output.flush();
				}
				

			} catch (Exception e) {
				e.printStackTrace();
			}finally {	
				// The descriptor is fetched before mSocket.close() so it is still in hand for the
				// KitKat-only Os.close below.
				FileDescriptor fdr;
				fdr= mSocket.getFileDescriptor();
				if (input!=null){
					try {
						input.close();
					} catch (IOException e) {
					}
				}
				if (output!=null){
					try {
						output.close();
					} catch (IOException e) {
					}
				}
				if(mSocket != null){
					try{
						mSocket.close();
						if (android.os.Build.VERSION.SDK_INT==android.os.Build.VERSION_CODES.KITKAT){
							// on KitKat the descriptor is closed explicitly as well
							try{ 
								 Os.close(fdr); 
							}catch(Exception e){
								
							}catch(Error e){
								
							}
						}
					} catch (IOException e1) {
					}
				}
			}
		}
	}

}
