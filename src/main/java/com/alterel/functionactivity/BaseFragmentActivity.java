/*
 * Base activity that registers itself with the application's activity list and with Core's "ui"
 * event channel, and picks a theme before the window is built. It also keeps an app-wide count of
 * started activities so it can flag when the app goes to the background. Core events may arrive on
 * any thread and are forwarded to onEventInUiThread on the UI thread; handler messages go to
 * onMessage first. In smart-bar mode, the options menu is rebuilt from m_listMenuItems on every
 * prepare, plus a "more" entry whose selection calls the ToggleMenuListener.
 */
package com.alterel.functionactivity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import client.core.Core;
import client.core.model.Event;
import client.core.model.EventListener;

import com.alterel.util.PhonePadUtils;
import com.ixvatra.security.MoSecurityApplication;
import com.speed.booster.cn.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class BaseFragmentActivity extends FragmentActivity implements EventListener
{
	public interface ToggleMenuListener
	{
		void onToggle();
	}

	/**
	 * This class is inner, not static, so the resource-id constructor can load its icon through
	 * the activity's getResources(). The icon is loaded once, at construction.
	 */
	public abstract class BottomMenuItem
	{
		private int m_groupId = 1;
		private int m_itemId = 1;
		private int m_order = 1;
		private String m_title = "";
		private Drawable m_icon = null;

		public BottomMenuItem(int groupId, int itemId, int order, String title, int resId)
		{
			this.m_groupId = groupId;
			this.m_itemId = itemId;
			this.m_order = order;
			this.m_title = title;
			this.m_icon = getResources().getDrawable(resId);
		}

		public BottomMenuItem(int groupId, int itemId, int order, String title, Drawable icon)
		{
			this.m_groupId = groupId;
			this.m_itemId = itemId;
			this.m_order = order;
			this.m_title = title;
			this.m_icon = icon;
		}

		public int getGroupId()
		{
			return this.m_groupId;
		}

		public int getItemId()
		{
			return this.m_itemId;
		}

		public int getOrder()
		{
			return this.m_order;
		}

		public String getTitle()
		{
			return this.m_title;
		}	

		public Drawable getIcon()
		{
			return this.m_icon;
		}

		public abstract void onClick();
	}

	private static final int MENU_ITEM_MORE = 0;

	private int m_yOffset;
	boolean mEnableAutoDetachOnPause = true;
	private ArrayList<BottomMenuItem> m_listMenuItems = new ArrayList<BottomMenuItem>();
	private boolean m_bSmartBar = false;
	private boolean m_bShowMore = true;
	private ToggleMenuListener m_listener = null;

    protected boolean onMessage(Message msg) {
        return false;
    }

	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
            if(!onMessage(msg)) {
                super.handleMessage(msg);
            }
		}
		
	};
	
	@Override
	public final void onEvent(final Event event) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				onEventInUiThread(event);
			}
			
		});
	}
	
	protected void onEventInUiThread(Event event) {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	MoSecurityApplication.getInstance().addActivity(this);
		Core.I().addListener("ui", this);
		// The theme and the no-title feature are set before super.onCreate, because a window
		// feature must be requested before any content is added.
		if( Build.VERSION.SDK_INT >= 11 ) {
			if( MoSecurityApplication.getInstance().hasSmartBar() ) {
				setTheme(R.style.FirewallSettingsStyle_Holo);
				try {
					// The method is found by reflection. If it is missing, the exception is caught
					// and printed and the Holo theme stays. If invoke fails, setDisplayOptions(0)
					// is skipped as well.
					Method m = Class.forName("android.app.ActionBar").getMethod("setActionBarViewCollapsable", new Class[] { Boolean.TYPE });

					try {
						m.invoke(getActionBar(), true);
						getActionBar().setDisplayOptions(0);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
				}
			} else {
				setCommonFeature(R.style.FirewallSettingsStyle);
			}
		} else {
			setCommonFeature(R.style.FirewallSettingsStyle);
		}

		init(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

    @Override
    protected void onStart() {
        super.onStart();
        // The count is shared through the application object. onStart increments it and clears the
        // background flag; onStop decrements it and sets the flag when it reaches 0. Example:
        // switching between two activities goes 1 → 2 → 1, because the new one starts before the
        // old one stops, so the flag stays clear.
        MoSecurityApplication.getInstance().setForegroundCount(MoSecurityApplication.getInstance().getForegroundCount() + 1);
        if (MoSecurityApplication.getInstance().hasTakenTobackground()) {
            MoSecurityApplication.getInstance().setTakenToBackground(false);
        }
    }

    @Override
    protected void onStop() {
        MoSecurityApplication.getInstance().setForegroundCount(MoSecurityApplication.getInstance().getForegroundCount() - 1);
        if (MoSecurityApplication.getInstance().getForegroundCount() == 0) {
            MoSecurityApplication.getInstance().setTakenToBackground(true);
        }

        super.onStop();
    }

	private void init(Bundle savedInstanceState)
	{
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Converts 48 dp to pixels; at density 2.0 this gives 96.
		m_yOffset =  (int)(48.0F * metric.density);

		construct(savedInstanceState);
	}

	protected void construct(Bundle savedInstanceState) {
		// A fixed manifest orientation is rejected only on a fresh create of an activity whose
		// parent is not an ActivityGroup. Otherwise PhonePadUtils sets the orientation.
		if ((this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
				&& (savedInstanceState == null)
				&& (this.getParent() != null)
				&& (!ActivityGroup.class.isAssignableFrom(this.getParent().getClass())))
		{
			throw new RuntimeException("You cannot use android:screenOrientation property in " +
					"AndroidManifest.xml by " + this.getClass().toString() + "|" +PhonePadUtils.getInstance().transformRequestedOrientationToString(this.getRequestedOrientation()));
		}
		PhonePadUtils.getInstance().setActivityOrientation(this);
	}

	private void setCommonFeature(int resId)
	{
		setTheme(resId);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// With auto-detach on, the listener is removed while paused and re-added in onResume, so
		// no UI events arrive in between. With it off, the activity stays registered until
		// onDestroy.
		if (mEnableAutoDetachOnPause) {
			Core.I().removeListener("ui", this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mEnableAutoDetachOnPause) {
			Core.I().addListener("ui", this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Core.I().removeListener("ui", this);
    	MoSecurityApplication.getInstance().removeActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        boolean bRet = false;
		// Returns false, so no menu appears, unless smart-bar mode is set and the device has a
		// smart bar.
		if( m_bSmartBar && MoSecurityApplication.getInstance().hasSmartBar() ) {
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && m_bShowMore ) {
				menu.add(0, MENU_ITEM_MORE, 0, "")
					.setIcon(R.drawable.main_menu_btn_selector)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                bRet = true;
			} else {
                bRet = super.onCreateOptionsMenu(menu);
            }
		}

        return bRet;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        boolean bRet = false;
		if( m_bSmartBar && MoSecurityApplication.getInstance().hasSmartBar() ) {
			// The menu is cleared and rebuilt from the list each time, so changes to
			// m_listMenuItems show on the next prepare.
			menu.clear();
			for( final BottomMenuItem item : m_listMenuItems ) {
				menu.add(item.getGroupId(), item.getItemId(), item.getOrder(), item.getTitle())
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

						@Override
						public boolean onMenuItemClick(MenuItem arg0) {
							item.onClick();
							// Returning false leaves the click unconsumed, so
							// onOptionsItemSelected is still called with the item.
							return false;
						}
						
					})
					.setIcon(item.getIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && m_bShowMore ) {
				menu.add(0, MENU_ITEM_MORE, 0, "")
					.setIcon(R.drawable.main_menu_btn_selector)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                bRet = true;
			} else {
                bRet = super.onPrepareOptionsMenu(menu);
            }
		}

        return bRet;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet = false;
		switch (item.getItemId()) {
		// Item id 0 is the "more" entry, so a BottomMenuItem given id 0 would land here too. With
		// no listener, or with "more" hidden, control falls through to the default branch.
		case MENU_ITEM_MORE:
			if( m_bShowMore && m_listener != null ) {
				m_listener.onToggle();
                bRet = true;
				break;
			}
			// otherwise handled like any other item

		default:
            bRet = super.onOptionsItemSelected(item);

			break;
		}

        return bRet;
	}

}
