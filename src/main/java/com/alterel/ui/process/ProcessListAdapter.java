/*
 * Adapter for a list of running processes that shows each ProcessModel as an icon, title, memory
 * size, checkbox and advice line, and passes checkbox clicks to the owning ProcessManagerActivity.
 * setModels refreshes the rows, rebuilds the abnormal-process list used by hasAppMemExcep and
 * getUnFixMemExcepApp, and drops the package the activity was entered from. Checked rows form the
 * black list: getAllUnlockedModels returns them and reports unchecked ones as removed, while
 * removeLockedModel keeps only checked rows. ProcessModelSizeComp orders rows for display.
 */
package com.alterel.ui.process;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.dao.TaskWhiteListMetaData;
import com.alterel.func.cache.BitmapLoader;
import com.alterel.func.process.ProcessModel;
import com.alterel.model.ProcManagerInfoc;
import com.alterel.settings.WhiteListsWrapper;
import com.ixvatra.security.MoSecurityApplication;
import com.speed.booster.cn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProcessListAdapter extends BaseAdapter{
	
	/**
	 * Caches row subviews so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder{
		ImageView appImgView;
		TextView appNameTv;
		TextView adviceTv;
		TextView appMemSizeTv;
		CheckBox checkbox;
		View lineView;
	}
	private List<ProcessModel> mProcessList;
	private List<ProcessModel> mProcessListWhite = null;

	/**
	 * Copies the contents instead of keeping the caller's list; null or empty input resets the
	 * field to null.
	 */
	public void SetWhiteList(List<ProcessModel> list){
		if (list != null && list.size() > 0){
			if ( mProcessListWhite == null ){
				mProcessListWhite = new ArrayList<ProcessModel> ();
			}else{
				mProcessListWhite.clear();
			}
			mProcessListWhite.addAll( list );
		}else{
			mProcessListWhite = null;
		}
	}
	private Context mContext;
	/**
	 * 上下文 
	 */
	private ProcessManagerActivity mTaskManagerAct = null;
	/**
	 * Abnormal models from the current rows; rebuilt by setModels, shrunk by removeMemExcepModel,
	 * and read from its first entry by getUnFixMemExcepApp.
	 */
	private  ArrayList<ProcessModel> mMemExcepList = null;
	public ProcessListAdapter(Context context, List<ProcessModel> list){
		mProcessList = list;
		mContext = context;
		// The activity is kept only when the context is a ProcessManagerActivity; the checkbox
		// listeners in getView call it.
		if(null != context && context instanceof ProcessManagerActivity){
			mTaskManagerAct = (ProcessManagerActivity)context;
		}
		mMemExcepList = new ArrayList<ProcessModel>();
	}
	
	/**
	 * The constructor keeps the caller's list object, so clear and addAll here also change that
	 * object; passing the list already held keeps its contents as they are.
	 */
	public void setModels(List<ProcessModel> list){
		if(mProcessList == null){
			mProcessList = new ArrayList<ProcessModel>();
			mProcessList.addAll(list);
		}else{
			if(list != null && list != mProcessList){
				mProcessList.clear();
				mProcessList.addAll(list);
			}
		}
		// The abnormal list is rebuilt before the entered-from package is removed.
		if(mMemExcepList != null){
			// 重新获得有问题的应用List
			mMemExcepList.clear();
			for(ProcessModel info : mProcessList){
				if(info != null && info.isAbnormal()){
					mMemExcepList.add(info);
				}
			}
		}
		dealHideEnterFromApp();
		notifyDataSetChanged();
	}
	
	/**
	 * Removes the first row whose package equals the activity's mAppEnterFrom; if the activity has
	 * an mInfoc, the row is first recorded there with result (6, 2).
	 */
	private void dealHideEnterFromApp(){
		if(mTaskManagerAct == null || TextUtils.isEmpty(mTaskManagerAct.mAppEnterFrom)){
			return;
		}
		ProcessModel target = null;
		for(ProcessModel idx : mProcessList){
			if(mTaskManagerAct.mAppEnterFrom.equals(idx.getPkgName())){
				target = idx;
				break;
			}
		}
		if(target != null){
			if(mTaskManagerAct.mInfoc != null){
				target.setResult(6, 2);
				mTaskManagerAct.mInfoc.addRemovedProcessModel(target);
			}
			// Removal happens after the loop has ended, so iteration over the list is not
			// disturbed.
			mProcessList.remove(target);
		}
	}
	
	public void clearContent(){
		if(mProcessList != null){
			mProcessList.clear();
			notifyDataSetChanged();
		}
	}
	
	public void removeContent(int position) {
		if (position<0) {
			return;
		}
		if (mProcessList == null || mProcessList.size()<=position) {
			return;
		}
		ProcessModel model = mProcessList.get(position);
		removeMemExcepModel(model);
		mProcessList.remove(position);
		// Also stores the new row count as the running-app count.
		ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).
				setProcessRunnigAppCount(mProcessList == null ? 0 : mProcessList.size());
		notifyDataSetChanged();
	}
	/**
	 * 解锁需要修复的标记
	 */
	public void removeMemExcepModel(ProcessModel model) {
		// Models with an empty package name are never removed from the abnormal list.
		if(model != null && !TextUtils.isEmpty(model.getPkgName())){
			if(mMemExcepList != null){
				if(mMemExcepList.contains(model)){
					mMemExcepList.remove(model);
				}
			}
		}
	}
	
	/**
	 * 是否存在问题的应用
	 */
	public boolean hasAppMemExcep(){
		if(mMemExcepList != null && mMemExcepList.size() > 0){
			return true;
		}
		return false;
	}
	
	/**
	 * 获得一个未修复的有问题应用的数据
	 */
	public ProcessModel getUnFixMemExcepApp(){
		if(hasAppMemExcep()){
			return mMemExcepList.get(0);
		}
		return null;
	}
	
	/**
	 * Sorts the given list in place; a null or empty list is ignored.
	 */
	public void sortBySize(List<ProcessModel> list) {
		if(list != null && !list.isEmpty()) {
			Collections.sort(list, new ProcessModelSizeComp());
		}
	}
	 
	/**
	 * "(process) isChecked" as black list
	 * "!(process) isChecked" as white list
	 */
	public List<ProcessModel> getAllUnlockedModels(
			ProcManagerInfoc processList  ) {
		// Null rows are skipped. With checked A and unchecked B, the result is [A], while B gets
		// result (1, 1) and is added to processList when that is non-null.
		List<ProcessModel> modelList = new ArrayList<ProcessModel> ();
		for (ProcessModel process : mProcessList) {
			if (process == null) continue;
			// if process is checked, add it(it means "not in white list")
			if (process.isChecked()) modelList.add(process);
			else {
				if(processList != null){
					process.setResult(1, 1);
					processList.addRemovedProcessModel(process);
				}
			}
		}
		return modelList;
	}
	
	public void removeLockedModel() {
		ArrayList<ProcessModel> modelList = new ArrayList<ProcessModel> ();
		// The unchecked rows counted here are stored as the running-app count.
		int unlocked_number = 0;
		for (ProcessModel process : mProcessList) {
			if (process.isChecked()) modelList.add(process);
			else unlocked_number++;
		}
		ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance())
				.setProcessRunnigAppCount(unlocked_number);
		// Contents are replaced only when at least one unchecked row was dropped.
		if (mProcessList.size() > modelList.size()) {
			mProcessList.clear();
			mProcessList.addAll(modelList);
			modelList.clear();
		}
		
		
		notifyDataSetChanged();
	}
	
	public boolean lockModel(int position, boolean isUpdate){
		if(mProcessList == null){
			return false;
		}
		if(position < 0 || position >= mProcessList.size()){
			return false;
		}
		ProcessModel info = mProcessList.get(position);
		if(info != null){
			boolean bChecked = info.isChecked();
			// 这步的过程为，用户点击之前的状态为选中,点击后 isChecked未必为选中，此时根据isChekcked
			// 是否与bChecked相同就做出或选中或取消的操作
			int mark = WhiteListsWrapper.setChecked( info, !bChecked, false );
			info.setChecked(!bChecked);
			info.setUserCheck(bChecked == false);
			info.setIgnoreMark(mark);
			if(isUpdate){
				notifyDataSetChanged();
			}
			// Returns the new checked state, or false for an out-of-range position or a null
			// model.
			return info.isChecked();
		}
		return false;
	}
	@Override
	public int getCount() {
		return mProcessList==null?0:mProcessList.size();
	}

	@Override
	public ProcessModel getItem(int position) {
		// Positions past the end return null.
		if(mProcessList!=null && position<mProcessList.size()){
			return mProcessList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift after removals.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_process_list_item, null);
			holder = new ViewHolder();
			holder.appImgView = (ImageView) convertView.findViewById(R.id.list_item_appicon);
			holder.appNameTv = (TextView) convertView.findViewById(R.id.list_item_appname);
			holder.adviceTv = (TextView) convertView.findViewById(R.id.list_item_advice);
			holder.appMemSizeTv = (TextView) convertView.findViewById(R.id.list_item_mem_size);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.list_item_checkbox);
			holder.lineView = convertView.findViewById(R.id.list_item_bottom_line);
			convertView.setTag(holder);
		} else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Recycled rows keep their old state, so the advice line is hidden first and the branches
		// below show it again.
		holder.adviceTv.setVisibility(View.GONE);
		// The last row hides its divider; INVISIBLE keeps the space it takes up.
		if(position == getCount() - 1){
			holder.lineView.setVisibility(View.INVISIBLE);
		} else{
			holder.lineView.setVisibility(View.VISIBLE);
		}
		final ProcessModel model = getItem(position);
		if(model != null){
			if(!TextUtils.isEmpty(model.getPkgName())){
				BitmapLoader.getInstance().loadDrawable(holder.appImgView, 
						model.getPkgName(), BitmapLoader.TaskType.INSTALLED_APK);
			}
			holder.appNameTv.setText(model.getTitle());
			holder.appMemSizeTv.setText(""+Commons.formatSize2(model.getMemory()));
			holder.checkbox.setChecked(model.isChecked());
			// Abnormal rows always show the red exception advice, and a click goes straight to the
			// activity's lockProcess.
			if(model.isAbnormal()){
				holder.adviceTv.setTextColor(0xFFff0000);
				holder.adviceTv.setVisibility(View.VISIBLE);
				holder.adviceTv.setText(R.string.pm_mem_exception_app);
				holder.checkbox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mTaskManagerAct.lockProcess(position, true);
						notifyDataSetChanged();
					}
				});
			}else{
				final CheckBox checkBox = holder.checkbox;
				holder.checkbox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// For one particular package, checking an unchecked row reverts the
						// checkbox and asks the activity to confirm before the toggle.
						if ( model != null &&
							 !TextUtils.isEmpty(model.getPkgName()) &&
							 model.getPkgName().equals("com.whatsapp") && 
							 !model.isChecked() ){
							checkBox.setChecked(false);
							mTaskManagerAct.confirmCheckStateAndLockProcess(position, true);
						}else{
							mTaskManagerAct.lockProcess(position, true);
						}
					}
				});
				// The advice shows for default-ignored models outside the flexible whitelist
				// state; the memory-check and kill-strategy cases below show it too and set its
				// text.
				if ( !model.isInFlexibleWhiteListState() && 
					 TaskWhiteListMetaData.MarkHelper.isDefaultIgnore( model.getIgnoreMark() ) ){
					 holder.adviceTv.setVisibility(View.VISIBLE);
				}else{
					holder.adviceTv.setVisibility(View.GONE);
				}
				if ( model.isInMemoryCheckEx() ){
					holder.adviceTv.setVisibility(View.VISIBLE);
					holder.adviceTv.setText(R.string.pm_item_mc);
				}else if(model.getExtKillStrategy() != 0){
					holder.adviceTv.setVisibility(View.VISIBLE);
					holder.adviceTv.setText(R.string.kill_social_proc_tips);
				}else{
					holder.adviceTv.setText(R.string.cache_keep_advice);
				}
			}
			// Unchecked rows use the title colour and checked rows the normal colour.
			if(!model.isChecked()){
				holder.appMemSizeTv
				.setTextColor(mContext.getResources().getColor(
						R.color.storage_size_info_title));
				holder.appNameTv.setTextColor(mContext.getResources().getColor(R.color.storage_size_info_title));
				holder.adviceTv.setTextColor(mContext.getResources().getColor(R.color.storage_size_info_title));
			} else{
				holder.appMemSizeTv
				.setTextColor(mContext.getResources().getColor(
						R.color.storage_size_info_normal));
				holder.appNameTv.setTextColor(mContext.getResources().getColor(R.color.storage_size_info_normal));
				holder.adviceTv.setTextColor(mContext.getResources().getColor(R.color.storage_size_info_normal));
			}
			// Applied after the colour step above so that abnormal rows keep red advice text.
			if(model.isAbnormal()){
				holder.adviceTv.setTextColor(0xFFff0000);
			}
		}
		return convertView;
	}
	/**
	 * Orders abnormal rows first, then memory-check rows, then checked rows, then larger memory
	 * first; two checked normal rows of 30 MB and 50 MB sort 50 MB first.
	 */
	public static class ProcessModelSizeComp 
					implements Comparator<ProcessModel>{

		@Override
		public int compare(ProcessModel lhs, ProcessModel rhs) {			
			//按照是否是有问题的应用排序
			if(lhs.isAbnormal() != rhs.isAbnormal()){
				return lhs.isAbnormal() ? -1 : 1;
			}
			// 按照是否处于内存检测项排序
			if ( lhs.isInMemoryCheckEx() != rhs.isInMemoryCheckEx() ){
				return lhs.isInMemoryCheckEx() ? -1 : 1;
			}
			//按照是否选中排序
			if(lhs.isChecked() != rhs.isChecked()){
				return lhs.isChecked() ? -1 : 1;
			}
			//按照内存大小排序
			return Long.valueOf(rhs.getMemory()).compareTo(lhs.getMemory());
		}
	}
}
