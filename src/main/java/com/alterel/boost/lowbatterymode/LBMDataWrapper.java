/*
 * Keeps the low battery mode screen state in one lazily created singleton: data state and type
 * codes, a bit set of user operations, the A/B test choice, an animation flag and the current
 * process list. Records to persist are queued in memory by addSaveData and updateSaveData.
 * asynSaveData copies and empties that queue under the instance lock, then writes the records on
 * BackgroundThread. asynLoadDataBase reads stored records on that background thread, first
 * flushing the queue on a first request, and builds one record itself when nothing is stored.
 * getAchieve and saveAchieve turn two stored power drain speeds into a percentage saving and
 * insert it directly.
 */
package com.alterel.boost.lowbatterymode;

import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.dao.DaoFactory;
import com.alterel.dao.LowBatteryModeDao;
import com.alterel.dao.LowBatteryModeData;
import com.alterel.func.process.ProcessModel;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 跟省电模式有关的数据管理类
 *
 */
public class LBMDataWrapper {
    private final String	TAG					= "LBMDataWrapper";
    // 数据状态
    public static final int	STATE_NODATA		= 1;														// 没有数据
    public static final int	STATE_ABNORMALDATA	= 2;														// 异常情况
    public static final int	STATE_SCANDATA		= 3;														// 有数据

    /**
     * One of the STATE_ constants; only stored and returned here.
     */
    private int				mCurrDataState		= STATE_NODATA;

    // 数据类型定义
    public static final int DATA_TYPE_PERMANENT_NOTIFY_NODATA = 0;
    public static final int DATA_TYPE_GUIDE_NOTIFY_FIRST = 1;
    public static final int DATA_TYPE_GUIDE_NOTIFY = 2;
    public static final int DATA_TYPE_CPU = 3;
    public static final int	DATA_TYPE_CPU_END		= 4;
    public static final int DATA_TYPE_FREQ = 5;
    public static final int DATA_TYPE_LOCKSCREE_AUTOKILL = 6;
    public static final int DATA_TYPE_ABNORMAL_DATA = 7;
    public static final int DATA_TYPE_ABNORMAL_END = 8;
    public static final int DATA_TYPE_TOOLS = 9;		// 工具模块
    public static final int DATA_TYPE_FIRSTTIME_ON = 10; // 第一次使用省电模式
    public static final int DATA_TYPE_FIRSTTIME_OFF = 11; // 省电模式未打开
    public static final int DATA_TYPE_OPEN = 12; // 省电模式打开
    public static final int DATA_TYPE_OFF = 13; // 关闭省电模式
    public static final int DATA_TYPE_ACHIEVEMENT = 14; // 成就类型

    /**
     * One of the DATA_TYPE_ constants, set and read by callers.
     */
    private int mCurrDataType;		// 当前状态

    // 当前用户操作记录,按位保存
    public static final int OP_NO = 0;		// 没有操作
    public static final int OP_SWITCH_ON = 1 << 0;
    public static final int OP_SWITCH_OFF = 1 << 1;
    public static final int OP_OPTIMISE = 1 << 2;
    public static final int OP_ACHIEVEMENT = 1 << 3;
    public static final int OP_TESTB_BUTTON = 1 << 4;
    public static final int OP_TESTA_AUTO = 1 << 5;
    /**
     * Bit set built from the OP_ flags: with OP_SWITCH_ON and OP_OPTIMISE set it holds 5, and
     * clearing OP_SWITCH_ON leaves 4.
     */
    private int mCurrOPRecord;

    // AB测试
    public static final int TEST_NO = 1;		// local default set
    public static final int TEST_A = 2;		// local A
    public static final int TEST_B = 3;		// local B
    private int mABTest;

    // 动画
    private boolean			mTimeLineItemAnim	= false;

    // 条目数据
    private ArrayList<ProcessModel>	mCurrAppData;
    /**
     * Pending records not yet written, guarded by the instance lock; each carries a FROM_ flag
     * that asynSaveData uses to choose between insert and update.
     */
    private ArrayList<LowBatteryModeData>	mSaveData;

    // 标示字段
    private static LBMDataWrapper	instance			= null;
    /**
     * Values for a record's from flag; only FROM_NEW_ADD and FROM_UPDATE records are written when
     * the mode is on.
     */
    public static final int FROM_DATABASE = 1;		// 来自数据库
    public static final int FROM_UPDATE = 1 << 1;	// 需要更新
    public static final int FROM_NEW_ADD = 1 << 2;	// 需要新增

    private LBMDataWrapper() {
    }

    public void setABTestNotifyGuild(int state) {
        mABTest = state;
    }

    public int getABTestNotifyGuild() {
        return mABTest;
    }

    /**
     * Resets the per-session UI state only; data state, data type and queued records are left as
     * they are.
     */
    public void reSetAll() {
        reSetOPRecord();
        setABTestNotifyGuild(TEST_NO);
        setTimeLineItemAnim(false);
        clearCurrAppData();
    }

    /**
     * True if any bit of opEx is recorded, so a mask of several flags matches when just one of
     * them is set.
     */
    public boolean hasOp(int opEx) {
        return (mCurrOPRecord & opEx) != 0;
    }

    public void setOPRecord(int opEx) {
        mCurrOPRecord |= opEx;
    }

    public void unSetOPRecord(int opEx) {
        mCurrOPRecord &= ~opEx;
    }

    public void reSetOPRecord() {
        mCurrOPRecord = 0;
    }

    public void setTimeLineItemAnim(boolean anim) {
        mTimeLineItemAnim = anim;
    }

    public boolean getTimeLineItemAnim() {
        return mTimeLineItemAnim;
    }

    public int getCurrDataState() {
        return mCurrDataState;
    }

    public void setCurrDataState(int state) {
        mCurrDataState = state;
    }


    public void setCurrDataType(int state) {
        mCurrDataType = state;
    }

    public int getCurrDataType() {
        return mCurrDataType;
    }



    /**
     * Copies the given list into an owned one, so later changes to the argument don't show here;
     * the argument must not be null.
     */
    public void setCurrAppData(List<ProcessModel> currAppData) {
        if (null == mCurrAppData) {
            mCurrAppData = new ArrayList<ProcessModel>();
        }
        mCurrAppData.clear();
        mCurrAppData.addAll(currAppData);
    }

    /**
     * Returns the live list itself, or null if setCurrAppData was never called.
     */
    public ArrayList<ProcessModel> getCurrAppData() {
        return mCurrAppData;
    }

    public void clearCurrAppData() {
        if (null != mCurrAppData) {
            mCurrAppData.clear();
        }
    }

    /**
     * Appends to the queue; the record's from flag is used as the caller set it.
     */
    public synchronized void addSaveData(LowBatteryModeData data){
        if(null == mSaveData){
            mSaveData = new ArrayList<LowBatteryModeData>();
        }
        mSaveData.add(data);
        LBMLOG("LBMDataWrapper addSaveData ", null, data);
    }

    /**
     * Replaces the most recent queued record rather than appending, so repeated updates to the
     * latest entry leave one record in the queue.
     */
    public synchronized void updateSaveData(LowBatteryModeData data){
        if (null != mSaveData && mSaveData.size()>0) {
            LowBatteryModeData temp = mSaveData.remove(mSaveData.size()-1);
            if(temp.getFrom() ==  LBMDataWrapper.FROM_NEW_ADD){
                // 被替换的数据尚未入库,保留新增标记
                data.setFrom(LBMDataWrapper.FROM_NEW_ADD);
            }
            mSaveData.add(data);
        }else{
            // With nothing queued, the record is simply queued and keeps its own from flag.
            mSaveData = new ArrayList<LowBatteryModeData>();
            mSaveData.add(data);
        }

        LBMLOG("LBMDataWrapper updateSaveData ", null, data);
    }


    public synchronized void clearSaveData() {
        if (null != mSaveData) {
            mSaveData.clear();
        }
    }


    /**
     * Creation and return happen under the class lock, so concurrent first calls get the same
     * instance.
     */
    public static LBMDataWrapper getInst() {
        synchronized (LBMDataWrapper.class) {
            if (instance == null) {
                instance = new LBMDataWrapper();
            }
            return instance;
        }
    }

    public interface ILoadDataCallBack{
        public void onFinish(List<LowBatteryModeData> models);
    }

    public static final String PKGS_SPILT = ",";
    // 读取db，根据limit
    public void asynLoadDataBase(final ILoadDataCallBack callBack,final long timeLimit,final int size , boolean isFirstRequest){

        // Flushes queued records before loading; the flush and this read are both posted to
        // BackgroundThread, with the flush posted first.
        if(isFirstRequest){
            asynSaveData();
        }
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                LowBatteryModeDao lowBatteryModeDao = DaoFactory.getLowPowerModeDao(MoSecurityApplication.getInstance());
                List<LowBatteryModeData> lowBatteryModeData = lowBatteryModeDao.getData(false, timeLimit, size);
                // With no stored records, one record is built so the screen always has an entry:
                // an opened record stamped with the last mode start time when the mode is on,
                // otherwise a first-time-off record.
                if(null == lowBatteryModeData || lowBatteryModeData.size()<=0){
                    ServiceConfigManager instanse = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance());
                    boolean asusOpened = instanse.isLowBatteryModelAsusOpened();
                    lowBatteryModeData =  new ArrayList<LowBatteryModeData>();
                    LowBatteryModeData model = new LowBatteryModeData();
                    if(asusOpened){
                        model.setDataType(DATA_TYPE_OPEN);
                        model.setOpTime(ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getLastAsusLowBatteryModeStartTime());
                        // The opened record is also queued for a later asynSaveData.
                        LBMDataWrapper.this.addSaveData(model);
                    }else{
                        model.setDataType(DATA_TYPE_FIRSTTIME_OFF);
                    }
                    lowBatteryModeData.add(model);
                }
                callBack.onFinish(lowBatteryModeData);
                LBMLOG("loadDataBase  lowBatteryModeData  ", lowBatteryModeData, null);
            }
        });

    }

    private void LBMLOG(String tag ,List<LowBatteryModeData> list,LowBatteryModeData model){
    }

    // 存数据库
    public synchronized void asynSaveData(){
        LBMLOG("asynSaveData mSaveData  ", mSaveData, null);
        // Copying and then clearing under the instance lock means records added after this point
        // go into the next flush, not this one.
        if(null !=mSaveData && mSaveData.size()>0){
            final ArrayList<LowBatteryModeData> tempData = new ArrayList<LowBatteryModeData>();
            tempData.addAll(mSaveData);
            clearSaveData();// 临时变量即可
            final int currState = mCurrDataType;
            BackgroundThread.post(new Runnable() {
                @Override
                public void run() {
                    ServiceConfigManager instance = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance());
                    // The mode flag is read when the background task runs, not when the flush was
                    // requested.
                    boolean asusOpened = instance.isLowBatteryModelAsusOpened();
                    if (asusOpened) {
                        List<LowBatteryModeData> newAddDatas = new ArrayList<LowBatteryModeData>();
                        List<LowBatteryModeData> updateDatas = new ArrayList<LowBatteryModeData>();

                        if ( null != tempData && tempData.size()>0) {
                            for (LowBatteryModeData data : tempData) {
                                if (data != null) {
                                    int from = data.getFrom();
                                    // Records flagged FROM_DATABASE, or with any other value, are
                                    // left out of this flush without being written.
                                    if (from == LBMDataWrapper.FROM_NEW_ADD) {
                                        newAddDatas.add(data);
                                    } else if(from == LBMDataWrapper.FROM_UPDATE) {
                                        updateDatas.add(data);
                                    }
                                }
                            }
                        }

                        LowBatteryModeDao lowBatteryModeDao = DaoFactory.getLowPowerModeDao(MoSecurityApplication.getInstance());
                        if(newAddDatas.size()>0){
                            lowBatteryModeDao.insertDataNonSingle(newAddDatas);
                        }
                        if(updateDatas.size()>0){
                            lowBatteryModeDao.updateData(updateDatas);
                        }

                        LBMLOG("asynSaveData newAddDatas  ", newAddDatas, null);
                        LBMLOG("asynSaveData updateDatas  ", updateDatas, null);
                    } else {
                        // 插入成就数据即可
                        LowBatteryModeDao lowBatteryModeDao = DaoFactory.getLowPowerModeDao(MoSecurityApplication.getInstance());
                        // With the mode off, stored data is removed through deleteData(false) and
                        // only achievement records from the queue are inserted again; other queued
                        // records are discarded.
                        lowBatteryModeDao.deleteData(false);
                        if (null != tempData && tempData.size() > 0) {
                            List<LowBatteryModeData> achievementDatas = new ArrayList<LowBatteryModeData>();
                            for (LowBatteryModeData data : tempData) {
                                if (data != null) {
                                    int dataType = data.getDataType();
                                    if (dataType == DATA_TYPE_ACHIEVEMENT){
                                        achievementDatas.add(data);
                                    }
                                }
                            }
                            if (achievementDatas.size() > 0) {
                                lowBatteryModeDao.insertDataNonSingle(achievementDatas);
                            }

                            LBMLOG("asynSaveData achievementDatas  ", achievementDatas, null);

                        }
                    }
                }
            });


        }
    }



    public int getAchieve(){
        // Both stored speeds are reset to -1 right after reading, so each pair yields a result
        // only once and a second call returns -1.
        float consume_on = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getLastConsumePowerSpeedLowbattery();
        ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setLastConsumePowerSpeedLowbattery(-1.f);
        float consume_off = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getLastConsumePowerSpeed();
        ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setLastConsumePowerSpeed(-1.f);
        int achieve = -1 ;
        // A result needs both speeds positive and the off speed higher. Off 5.0 and on 4.0 give
        // (1.0*100/5.0) = 20, which is kept because it reaches the default threshold of 10; off
        // 5.0 and on 4.8 give 4, which becomes -1.
        if(consume_off - consume_on > 0 && consume_off >0 && consume_on >0 ){
            achieve = (int) ((consume_off - consume_on)*100/consume_off) ;
            // Threshold comes from cloud config low_battery/achieve_thr and defaults to 10; the
            // int cast truncates the percentage before it is compared.
            if ( achieve <  CloudCfgDataWrapper.getCloudCfgIntValue("low_battery", "achieve_thr", 10)){
                achieve = -1;
            }
        }
        return achieve;
    }


    public void saveAchieve(){
        // Writes at once on the calling thread, bypassing the queue, and stores -1 as the count
        // when no saving qualified.
        saveOneData("", getAchieve() ,LBMDataWrapper.DATA_TYPE_ACHIEVEMENT ,System.currentTimeMillis());
    }

    //单条数据保存
    public void saveOneData(String pkgs,int count,int dataState,long timeStamp){
        ArrayList<LowBatteryModeData> models = new ArrayList<LowBatteryModeData>();
        LowBatteryModeData data = new LowBatteryModeData();
        data.setCount(count);
        data.setDataType(dataState);
        data.setOpTime(timeStamp);
        data.setPkgs(pkgs);
        models.add(data);
        DaoFactory.getLowPowerModeDao(MoSecurityApplication.getInstance()).insertDataNonSingle(models);
    }

}
