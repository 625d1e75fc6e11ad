/*
 * Rotates which item leads each result group across page visits. For every group whose type is not
 * 1, it reads the posids already rotated for the key "scope,type" and gives priority 0 to the
 * first item not among them. If all have been rotated, it starts again from item 0. It then sorts
 * the items by ascending priority. Example: stored {"12","15"} with items 12, 15 and 20 gives item
 * 20 priority 0, saves 20, and moves it ahead of items with positive priority.
 */
package com.alterel.ui.resultpage.lite;

import android.util.Log;

import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.ui.resultpage.item.BottomItem;
import com.ixvatra.security.MoSecurityApplication;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortAndTop {
	
	/**
	 * 对类型不为1的每个分组做本地轮播
	 * @param groups 分组
	 * @param scope 页面
	 */
	static public void itemCarousel(
			List<ItemGroup> groups,
			int scope){
		for(ItemGroup group : groups){
			if(group.type() == 1) continue;
			localCarouselItems(group , scope);
		}		
	}
	
	/**
	 * 把第一个还未轮播过的项置顶并保存; 全部轮播过后清空记录, 从第一项重新开始
	 */
	static private void localCarouselItems(ItemGroup mItemGroup , int mItemGroupTag){

		// Store key is page scope and group type joined by a comma; for example, scope 3 and type
		// 2 give "3,2".
		String[] oldCarouselItems = getCarouselItems(mItemGroup.type() , mItemGroupTag);
		List<BottomItem> items = mItemGroup.getAll();		
		boolean isShowFirst = true;
		for(int i = 0 ; i < items.size() ; i++){
			if(!checkCarouselItem(items.get(i).posid , oldCarouselItems)){
				items.get(i).priority = 0;
				isShowFirst = false;
				saveCarouselItem(items.get(i).posid , mItemGroupTag , mItemGroup.type());
				break;
			}
		}
		
		if(isShowFirst){
			// Saving -1 comes before saving the first item's posid, so that posid is recorded
			// after the -1 entry.
			saveCarouselItem(-1, mItemGroupTag, mItemGroup.type());
			items.get(0).priority = 0;
			saveCarouselItem(items.get(0).posid , mItemGroupTag , mItemGroup.type());
		}

		// Collections.sort is stable, so items with equal priority keep their input order.
		Collections.sort(items , new ComparatorItem(SortType.BY_DEFAULT));
		
		printLog(items, mItemGroupTag, mItemGroup.type());
	}
	private static String[] getCarouselItems(int groupType , int mItemGroupTag){
		String mCarouseTag = mItemGroupTag+","+groupType;
		return ServiceConfigManager.getInstanse(
				MoSecurityApplication.getInstance())
				.getResultPageCarousel(mCarouseTag);
	}
	private static void saveCarouselItem(int posid , int mItemGroupTag , int groupType){
		String mCarouseTag = mItemGroupTag+","+groupType;
		ServiceConfigManager.getInstanse(
				MoSecurityApplication.getInstance())
				.saveResultPageCarousel(posid , mCarouseTag);
	}
	/**
	 * Compares the decimal string form of posid with each stored entry. A null or empty array
	 * means nothing has been rotated yet, so it returns false.
	 */
	private static boolean checkCarouselItem(int posid,String[] oldCarouselItems){
		boolean isCarousel = false;
		if(oldCarouselItems == null || oldCarouselItems.length == 0) 
			return isCarousel;
		
		for(int n = 0 ; n < oldCarouselItems.length ; n++){
			if(oldCarouselItems[n].equals(Integer.toString(posid)))
				return true;
		}
		return isCarousel;
	}
	
	private static void printLog(List<BottomItem> items , int scource, int mItemGroupTag){
		if(isDebug){
			StringBuffer sb = new StringBuffer();
			sb.append("本地轮播");
			sb.append("\n");
			sb.append("页面 : ");sb.append(String.valueOf(scource));
			sb.append("\n");
			sb.append("类型 : ");sb.append(String.valueOf(mItemGroupTag));
			sb.append("\n");
			for(int i  = 0 ; i < items.size() ; i++){
				sb.append(items.get(i).posid+"  "+items.get(i).priority+"  "+items.get(i).topPriority).append("\n");
			}
			Log.e("sort", sb.toString());
		}
		
	}
	
	/**
	 * Orders items in ascending order of the chosen field; equal values compare as 0.
	 */
	public static class ComparatorItem implements Comparator<BottomItem>{
		
		private SortType mSortType = SortType.BY_DEFAULT;
		ComparatorItem(SortType type){
			mSortType = type;
		}
		
		@Override
		public int compare(BottomItem one, BottomItem two) {
			int i = 0;			
			
			if(mSortType == SortType.BY_DEFAULT){
				if(one.priority != two.priority){
					i = one.priority > two.priority ? 1 : -1;
				}
			}else if(mSortType == SortType.BY_TOP){
				if(one.topPriority != two.topPriority){
					i = one.topPriority > two.topPriority ? 1 : -1;
				}
			}
			return i;
		}
		
	}
	
	/**
	 * While false, printLog builds and logs nothing.
	 */
	private static boolean isDebug = false;
	
	private enum SortType{
		BY_TOP,
		BY_DEFAULT;
	}
	
}
