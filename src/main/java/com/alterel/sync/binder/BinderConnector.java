/*
 * Lets any number of clients wait for one shared bind to PermanentService and be told when its
 * BinderObtainer is ready. Each BinderConnector registers with a process-wide singleton in
 * onCreate and leaves it in onDestroy. The singleton calls bindService only for the first waiter,
 * keeps the BinderObtainer it receives, and then calls back every registered connector. A
 * connector that arrives after the obtainer is set is called back at once and is not added to the
 * list.
 */
package com.alterel.sync.binder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.alterel.service.PermanentService;

import java.util.ArrayList;

public class BinderConnector
{
	public interface BinderConnCallBack
	{
		public void ConnectorBindSuccess();
	}
	//上层对象，有收获连接成功的需求的。
	private BinderConnCallBack mCallBack = null;
	
	
	public BinderConnector(BinderConnCallBack callback)
	{
		mCallBack = callback;
	}
	/**
	 * 用于绑定
	 * @param ctx   context.
	 */
	public void onCreate(Context ctx)
	{
		// If the shared binder is already held, the callback runs before this returns; otherwise
		// it comes later from onServiceConnected.
		BinderGlobalConnector.getIns().Connect(ctx,this);
	}
	private void BindSuccess()
	{
		mCallBack.ConnectorBindSuccess();		
	}
	public void onDestroy()
	{
		// Until this runs, the connector stays listed, so it is called back again each time the
		// service reconnects.
		BinderGlobalConnector.getIns().RemoveConnector(this);
	}
	/**
	 * 这个类的作用主要是用于管理这些BinderConnector
	 *
	 */
	private static class BinderGlobalConnector
	{
	    private static BinderGlobalConnector s_Ins = null;
	    
	    public static synchronized BinderGlobalConnector getIns()
	    {
	        if (s_Ins == null)
	        {
	            s_Ins = new BinderGlobalConnector();
	        }
	        return s_Ins;
	    }
		private BinderObtainer mBinderObtainer = null;
		
		/**
		 * True from the first bindService until onServiceConnected, which stops a second
		 * bindService while one is pending.
		 */
		private boolean m_bIsBinding = false;
		private ArrayList<BinderConnector > mConnetor = new ArrayList<BinderConnector> ();
		
		public void Connect(final Context ctx,final BinderConnector connetor)
		{
			if (mBinderObtainer != null)
			{
			    connetor.BindSuccess();
			    return;
			}
			synchronized (mConnetor)
			{
				mConnetor.add(connetor);
			}
			if (!m_bIsBinding)
			{
				m_bIsBinding = true;
				// Binding through the application context ties the connection to the process
				// rather than to the caller's component.
				Context app = ctx.getApplicationContext();
				Intent intent = new Intent();
				intent.setClass(app, PermanentService.class);
				app.bindService(intent, new ServiceConnection()
				{
					public void onServiceDisconnected(ComponentName name)
					{
						// The binding stays active and the system reconnects it, so later Connect
						// calls just join the list and wait for onServiceConnected.
						mBinderObtainer = null;
						m_bIsBinding = true;
					}
					public void onServiceConnected(ComponentName name, IBinder service)
					{
						mBinderObtainer = BinderObtainer.Stub.asInterface(service);
						m_bIsBinding = false;
						pumpSuccess();
					}
				}, Context.BIND_AUTO_CREATE);
			}
		}
		private synchronized void pumpSuccess()
		{//这里要保证完全的同步了
			synchronized (mConnetor)
			{
    		    // Iterates a copy. A callback may call RemoveConnector on this thread, which
    		    // re-enters the same lock, and that cannot then break the loop with a
    		    // ConcurrentModificationException.
    		    for (BinderConnector connetor: new ArrayList<BinderConnector>(mConnetor))
    		    {
    		        connetor.BindSuccess();
    		    }
			}
		}
		public void RemoveConnector(BinderConnector connetor)
		{
			synchronized (mConnetor)
			{
    			if (mConnetor.contains(connetor))
    			{
    				mConnetor.remove(connetor);
    			}
			}
		}
		/**
		 * Asks the remote obtainer for a binder by the class's fully qualified name. Returns null
		 * both before the first connection and when the call fails.
		 */
		public IBinder GetBinder(Class<?> pBinderName)
		{
			if (mBinderObtainer != null)
			{
			    try
			    {
    			    return mBinderObtainer.GetBinder(pBinderName.getName());
			    }
			    catch (RemoteException e)
			    {
			        return null;
			    }
			}
			return null;
		}
	}
}
