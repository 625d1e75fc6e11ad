/*
 * Callback contract through which a process scan hands over its result list before finishing, then
 * reports the outcome of cleaning.
 */
package com.alterel.cleanhelper.Inotify;

import com.alterel.func.process.ProcessCleanModel;
import com.alterel.func.process.ProcessModel;

import java.util.List;

//用一个业务类来,向系统扫描工具提供 扫描结果
public interface IProcessCleanerToolNotify
{
	public void onScanPreFinish(List<ProcessModel> lsResult);
	public void finishClean(ProcessCleanModel processCleanModel);
}
