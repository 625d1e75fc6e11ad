/*
 * Holds the scan record for one app's processes as a junk item of process type. It keeps the
 * package name, uid, pids, OOM adjust values, process states, services, and the check, keep and
 * clean decisions made for it. Scanners fill it through add and set calls: addPid,
 * addServComponent, addBindServPkgName and addProcState skip duplicates, while addOOM keeps every
 * value. Derived answers are computed on each read. getOOMADJ takes the lowest recorded adjust,
 * and getImportanceState buckets the importance value; isInFlexibleWhiteListState and
 * isDynamicWhiteApp build on those. The checked flag lives in the base class and starts false.
 */
package com.alterel.func.process;

import android.content.ComponentName;
import android.text.TextUtils;

import com.alterel.boost.powerengine.deps.DataConversionUtil;
import com.alterel.func.cache.LabelNameUtil;
import com.alterel.junk.engine.IJunkRequest;
import com.drarivik.cleaner.bean.JunkInfoBase;

import java.util.ArrayList;
import java.util.List;

public class ProcessModel extends JunkInfoBase {
    /**
     * Returned by getOOMADJ when no adjust value has been added; isInFlexibleWhiteListState
     * excludes it explicitly, so "no reading" never counts as a cached level.
     */
    static final int DEFAULT_OOM_ADJ = 20;

    public static final int SUGGEST_UNKNOWN = 0;
    public static final int SUGGEST_UNCHECKED_DEFAULT = 1;
    public static final int SUGGEST_UNCHECKED_USER = 2;
    public static final int SUGGEST_CHECKED_DEFAULT = 3;
    public static final int SUGGEST_CHECKED_USER = 4;

    /**
     * Stored in mnUserCheck by setUserCheck; getUserCheck returns -1 until setUserCheck has been
     * called once.
     */
    public static final int USER_CHECK = 1;
    public static final int USER_UNCHECK = 2;

    /**
     * Result codes stored by setResult, paired with a RESULT_FROM_ source value; the two sets
     * share numbers 1 and 2 but are kept in separate fields.
     */
    public static final int RESULT_UNKNOWN = 0;
    public static final int RESULT_NO_CLEAN = 1;
    public static final int RESULT_CLEAN = 2;
    public static final int RESULT_ADD_WHITE = 3;
    public static final int RESULT_UNINSTALL = 4;
    public static final int RESULT_STOPPED = 5;					// 上次扫描中停滞的
    public static final int RESULT_ALWAYS_HIDE = 6;				// 保护或者系统应用的强制结果 默认项

    /**
     * Sources passed as setResult's second argument; mResult_from starts at RESULT_FROM_ONE_KEY.
     */
    public static final int RESULT_FROM_ONE_KEY = 1;
    public static final int RESULT_FROM_SINGLE = 2;

    ///proc状态
    public static final int PKG_STATUS_RUNNING = 1;
    public static final int PKG_STATUS_STOPPED = 2;
    public static final int PKG_STATUS_UNSTOPPED = 3;

    /** 后台保活进程分类 */
    public static final int PROCESS_USER = 0x02;
    /**
     * The field type is compared with PROCESS_SYS by equality in isKillInBackground and
     * setUserCheck, not tested as a bit mask.
     */
    public static final int PROCESS_SYS = 0x04;

    public boolean mIsHide;
    public boolean mHasMemory;

    /**
     * killLevel starts at WITHOUT_ROOT; isKillInBackground requires that level.
     */
    public static enum KILL_LEVEL {
        WITHOUT_ROOT, WITH_ROOT, UNABLE
    }

    private long id;
    private String pkgName;
    private String title;
    private int uid;
    /**
     * Stays null until the first addPid, so getPidList can return null for a model with no pids.
     */
    private ArrayList<Integer> pidList = null;
    /**
     * Created up front because getOOMADJ and addOOM lock on this list; duplicate values are kept
     * since only the minimum is ever read.
     */
    private ArrayList<Integer> oomList = new ArrayList<Integer>();
    /**
     * Created up front because addProcState and getProcStates lock on it.
     */
    private ArrayList<Integer> mlistProcState = new ArrayList<Integer>();
    /**
     * Off by default, which makes isInFlexibleWhiteListState return false whatever the other
     * fields hold.
     */
    private boolean mNeedCheckFlexibleWhiteList = false;
    /**
     * 是否为系统签名应用
     */
    public boolean mbSystemSignaturesApp = false;


    /**
     * Starts at -1, which equals neither PROCESS_USER nor PROCESS_SYS, so an unset type counts as
     * non-system in isKillInBackground and setUserCheck.
     */
    public int type = -1;

    /**
     * Set only through setServicesCount, not derived from ServiceComponentList; a value of zero or
     * less sends isInFlexibleWhiteListState to the OOM adjust test.
     */
    private int runningServicesCount = 0;
    //first entry proc last visible activity time
    private long mRecentestlastActivityTime = 0;
    /**
     * 应用进程状态:
     PKG_STATUS_RUNNING = 1;
     PKG_STATUS_STOPPED = 2;
     PKG_STATUS_UNSTOPPED = 3;
     */
    private int mnPkgStatus = PKG_STATUS_RUNNING;
    private int mark = 0;
    /**
     * Null until the first addServComponent, so getServComponentList can return null.
     */
    private ArrayList<ComponentName> ServiceComponentList = null;
    /**
     * Null until the first non-empty addBindServPkgName, so getBindServPkgNames can return null.
     */
    private List<String> mlistBindSvcPkgNames = null;
    private KILL_LEVEL killLevel = KILL_LEVEL.WITHOUT_ROOT;
    private String mCertMd5 = null;
    private int mVersionCode = 0;
    /**
     * 是否是异常进程 */
    private boolean isAbnormal = false;
    private boolean mIsMemoryCheckEx = false;
    ///此App的账户状态
    private int mAccountStatus = 2;
    ///记录自定义结果值
    private int mResult = RESULT_UNKNOWN;
    /*
     * 记录自定义结果来源值 一键 或者详情
     */
    private int mResult_from = RESULT_FROM_ONE_KEY;
    ///此进程的保活策略
    private int mExtKillStrategy = 0;
    ///进程杀死的清理策略
    private int mCleanStrategy = 0;
    ///进程杀死的清理策略的来源 0：本地信任 1: 动态白 2: 云端查询
    private int mCleanStrategeSource = PROC_STRATEGY_SOURCE_LOCAL;

    ///此进程的HASH外部Model，由外部代码记录和使用
    private Object mInnerObject = null;

    /// 是否已经进行过getLabel调用
    private boolean mIsGetLabelName = false;
    /**
     *	遍历用户常用联网应用时，此进程是否是此应用的uid所依赖，根进程判断依赖使用
     */
    private boolean mDependUid = false;
    /**
     * 用户手动选择结果 */
    private int mnUserCheck = -1;
    /**
     * 应用清理原因 */
    private int mCheckReason = REASON_DEFAULT_CHECK;
    /**
     * Raw reason string; getCloudCheckReasonForReport returns a rewritten form and leaves this
     * field unchanged.
     */
    private String mstrCloudCheckReason = null;
    /**
     * 是否存在前台服务 */
    private boolean mbExistForcegroundService = false;
    /**
     * 应用重要性数值，值越小越重要，-1 表示未知
     */
    private int mnImportanceValue = -1;
    /**
     * Return values of getImportanceState. isDynamicWhiteApp counts PERSISTENT through VISIBLE,
     * while UNKNOWN and SLEEPABLE do not count.
     */
    public static final int STATE_IMPORTANCE_UNKNOWN 	= 0; //未知
    public static final int STATE_IMPORTANCE_PERSISTENT	= 1; //常驻
    public static final int STATE_IMPORTANCE_PERCEPTIBLE= 2; //用户可感知（如播放音乐、导航的）
    public static final int STATE_IMPORTANCE_UNSAVEABLE	= 3; //有交互
    public static final int STATE_IMPORTANCE_VISIBLE	= 4; //可见
    public static final int STATE_IMPORTANCE_SLEEPABLE	= 5; //不可见的有前台服务的或者其他可以被系统休眠的应用 如手电筒
    /**
     * 重要性原因 */
    private int mnImportanceReason;
    private String mstrImportanceReasonName = null;

    /**
     * 应用最后更新安装时间戳
     */
    private long mlAppLastUpdateTimeMS = 0;

    /**
     * 来源
     */
    private int mFrom = 0;

    private int mAppFlags;

    public void setPkgStatus(int pkg_status) {
        this.mnPkgStatus = pkg_status;
    }

    public int getPkgStatus() {
        return mnPkgStatus;
    }

    public void setFrom(int from) {
        this.mFrom = from;
    }

    public int getFrom() {
        return mFrom;
    }

    /**
     * Overwrites the result and its source together, so a later call fully replaces an earlier
     * one.
     */
    public void setResult(int result, int result_from) {
        mResult = result;
        mResult_from = result_from;
    }

    /**
     * Defaults to 2; within this class only the value 0 is tested, and in
     * isInFlexibleWhiteListState it alone is enough to return true.
     */
    public int getAccoutStatus() {
        return mAccountStatus;
    }

    /**
     * Check reasons held in mCheckReason; setUserCheck writes REASON_USER_CHECK or
     * REASON_USER_UNCHECK, and the field starts at REASON_DEFAULT_CHECK.
     */
    public static final int REASON_DEFAULT_CHECK 						= 0;//默认策略扫描项改为默认勾选
    public static final int REASON_USER_CHECK 						= 1;//手动勾选
    public static final int REASON_DEFAULT_HIDE 					= 2;//默认隐藏
    public static final int REASON_USER_UNCHECK 					= 3;//手动取消勾选
    public static final int REASON_RECENT_UNUSED_CHECK 				= 14;//最近未用接口勾选
    public static final int REASON_USER_HIDE 						= 20;//用户隐藏
    public static final int REASON_NO_SERVICE_CHECK 				= 19;//无服务接口勾选

    /**
     * 清理接口未知原因
     */
    public static final int REASON_IMPORTANCE_UNKNOWN 				= 0;//清理接口: 未知原因
    /**
     * These reuse the values 0 to 3 of the check reasons above, so an int alone does not say which
     * set it came from; they go with setImportaceReason.
     */
    public static final int REASON_IMPORTANCE_SERVICE_IN_USE 		= 1;//清理接口: 使用中(Service)
    public static final int REASON_IMPORTANCE_PROVIDER_IN_USE 		= 2;//清理接口: 使用中(Provider)
    public static final int REASON_IMPORTANCE_PROCESS_IN_USE 		= 3;//清理接口: 使用中(Process)

    /**
     * 策略来源
     */
    public static final int PROC_STRATEGY_SOURCE_LOCAL 		    = 0;///<本地信任
    /**
     * mCleanStrategeSource starts at PROC_STRATEGY_SOURCE_LOCAL until setCleanStrategySource
     * changes it.
     */
    public static final int PROC_STRATEGY_SOURCE_CLOUDCACHE 	= 1;///< 云端动态白
    public static final int PROC_STRATEGY_SOURCE_CLOUDQUERY 	= 2;///<来自云端查询结果

    /**
     * 保留原因
     */
    public static final int REASON_KEEP_CLOUD_PROTECT 				= 21;//保留接口: 云白ICON小锁一环进程 未列出
    /**
     * Keep reasons used with setKeepReason. Their values, 4 to 13 and 21, do not collide with any
     * check reason value. mKeepReason itself starts at REASON_DEFAULT_CHECK, which is 0.
     */
    public static final int REASON_KEEP_DYWHITE 					= 11;//保留接口: 动态白
    public static final int REASON_KEEP_UID_DEPEND 					= 8;//保留接口: 提醒应用进程
    public static final int REASON_KEEP_LOGIN 					    = 9;//保留接口: 登录应用进程
    public static final int REASON_KEEP_OTHER 					    = 10;//保留接口: 特征识别为后台保活进程的其它默认选中项
    public static final int REASON_KEEP_LIB 					    = 4;//保留接口: 未用的库
    public static final int REASON_KEEP_SOCIAL_APP 				    = 5;//保留接口:常用社交应用
    public static final int REASON_KEEP_WEATHER_APP 				= 6;//保留接口:常用天气应用
    public static final int REASON_KEEP_CLOCK_APP 				    = 7;//保留接口:用户常用应用(闹钟)
    public static final int REASON_KEEP_CLOUDQUERY 				    = 12;//保留接口:进程是云端配置数据保留结果(未知)
    public static final int REASON_KEEP_CLOUDCACHE 				    = 13;//保留接口:进程是云端配置数据保留结果(已知的保留结果)
    /**
     * 应用保活原因 */
    private int mKeepReason = REASON_DEFAULT_CHECK;

    public static final int REASON_ACC_LOGOUT_CHECK 				= 18;//清理接口: 假账号(游戏)

    /**
     * 动态白名单（增量）的额外细节, 辅助记录下
     */
    public static final int REASON_CLOUDQUERY_CHECK 				= 15; //动态白额外细节: 未知
    public static final int REASON_CLOUDCACHE_CHECK 				= 16;  //动态白额外细节: 已知（开关打开清理）
    public static final int REASON_EXT_SOCIAL_CHECK 				= 17;//动态白额外细节: 已知（开关默认关闭的）

    /**
     * Writes the base class flag that isChecked reads; setUserCheck does not touch this flag, so
     * the two must be updated separately.
     */
    public void setChecked(boolean check) {
        this.mbCheck = check;
    }

    /**
     * <p>returns check status.</p>
     *
     * @return checked status
     */
    public boolean isChecked() {
        return mbCheck;
    }

    public void setIgnoreMark(int m) {
        mark = m;
    }

    public int getIgnoreMark() {
        return mark;
    }

    /**
     * Tags the item as process data for the junk engine and starts it unchecked; every other field
     * keeps its declared default until the scanner fills it.
     */
    public ProcessModel() {
        super(IJunkRequest.EM_JUNK_DATA_TYPE.PROCESS);
        mbCheck = false;
    }

    public KILL_LEVEL getKillLevel() {
        return killLevel;
    }

    public void setKillLevel(KILL_LEVEL lv) {
        killLevel = lv;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;

    }

    /**
     * True only when no root is needed and the type is not PROCESS_SYS; a freshly built model,
     * with WITHOUT_ROOT and type -1, returns true.
     */
    public boolean isKillInBackground() {
        return (killLevel == KILL_LEVEL.WITHOUT_ROOT && type != PROCESS_SYS);
    }
    /**
     * The stored name is what getTitle falls back to and what compareTo sorts by.
     */
    public void setPkgName(String processName) {
        this.pkgName = processName;
    }

    /**
     * Resolves the label lazily, at most once. The first call with an empty title asks
     * LabelNameUtil and caches any non-empty label in title. mIsGetLabelName stops later calls
     * from asking again, so an app without a label returns pkgName every time. A title given
     * through setTitle skips the lookup entirely.
     */
    public String getTitle() {
        if (TextUtils.isEmpty(title)) {
            if(mIsGetLabelName)
                return pkgName ;
            // Set before the lookup, so an empty result is not retried on later calls.
            mIsGetLabelName = true ;
            title = LabelNameUtil.getInstance().getLabelNameOut(pkgName, null);
            if(TextUtils.isEmpty(title))
                return pkgName;
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Memory is kept in the base class size field, so getMemory/getSize and setMemory/setSize read
     * and write the same value.
     */
    public long getMemory() {
        return getSize();
    }

    public void setMemory(long memory) {
        setSize(memory);
    }

    public ArrayList<ComponentName> getServComponentList() {
        return ServiceComponentList;
    }

    /**
     * contains uses ComponentName equality, so the same component added twice is stored once; the
     * check is a linear scan.
     */
    public void addServComponent(ComponentName componentName) {
        if (ServiceComponentList == null) {
            ServiceComponentList = new ArrayList<ComponentName>();
        }
        if (!ServiceComponentList.contains(componentName)) {
            ServiceComponentList.add(componentName);
        }
    }

    public List<String> getBindServPkgNames() {
        return mlistBindSvcPkgNames;
    }

    /**
     * Null or empty names are ignored, and a name already present is not added again.
     */
    public void addBindServPkgName(String strPkgName) {
        if (TextUtils.isEmpty(strPkgName)) {
            return;
        }

        if (mlistBindSvcPkgNames == null) {
            mlistBindSvcPkgNames = new ArrayList<String>();
        }
        if (!mlistBindSvcPkgNames.contains(strPkgName)) {
            mlistBindSvcPkgNames.add(strPkgName);
        }
    }


    public int getServicesCount() {
        return runningServicesCount;
    }

    public void setServicesCount(int count) {
        runningServicesCount = count;
    }

    public void setAccountStatus(int status) {
        this.mAccountStatus = status;
    }

    public void setRecentestlastActivityTime(long time) {
        mRecentestlastActivityTime = time;
    }

    /**
     * 设置是否需要检查灵活白名单状态
     */
    public void setNeedCheckFlexibleWhiteList(final boolean bState) {
        mNeedCheckFlexibleWhiteList = bState;
    }

    /**
     * 是否处于灵活白名单状态
     * @return true:是 false:否
     */
    public boolean isInFlexibleWhiteListState() {
        // Returns true only when the check was requested and either the account status is 0, or
        // there are no running services and the lowest OOM adjust is a real reading at or above
        // the cached minimum.
        boolean bRet = false;
        if(mNeedCheckFlexibleWhiteList) {
            if(mAccountStatus == 0) {
                bRet = true ;
            }
            //此应用没有运行中的服务时，按OOM ADJ判断
            else if(getServicesCount() <= 0) {
                // Lowest adjust across the app's processes, so a single process at a more
                // important level keeps the whole app out of this state.
                final int algoAdj = getOOMADJ() ;
                //如果此进程处于缓存（后台）状态
                if(algoAdj != ProcessModel.DEFAULT_OOM_ADJ
                        && algoAdj >= ProcessOOMInfo.CACHED_APP_MIN_ADJ) {
                    bRet = true ;
                }
            }
        }
        return bRet ;
    }

    /**
     * Returns the smallest recorded adjust; for example, values 11, 6 and 15 give 6. With no
     * values it returns DEFAULT_OOM_ADJ. It reads under the same lock that addOOM takes, so the
     * loop never sees the list change while iterating.
     */
    public int getOOMADJ() {
        synchronized (oomList)
        {
            int nRetOom = DEFAULT_OOM_ADJ ;
            if(oomList == null || oomList.size() == 0)
                return DEFAULT_OOM_ADJ ;
            //如果存在进程列表，则找最重要的那个优先级
            nRetOom = oomList.get(0);
            for(Integer idx : oomList)
            {
                if(idx < nRetOom)
                    nRetOom = idx ;
            }
            return nRetOom  ;
        }
    }

    /**
     * Every value is appended, including repeats; only their minimum matters to getOOMADJ.
     */
    public void addOOM(int oom) {
        synchronized (oomList)
        {
            oomList.add(oom);
        }
    }

    public void setAppFlags(int nAppFlags) {
        mAppFlags = nAppFlags ;
    }

    public int getAppFlags() {
        return mAppFlags ;
    }

    public ArrayList<Integer> getPidList() {
        return pidList;
    }

    /**
     * The pid is boxed and compared by value, so the same pid added twice is stored once.
     */
    public void addPid(int pid) {
        if (pidList == null) {
            pidList = new ArrayList<Integer>();
        }
        if (!pidList.contains(pid)) {
            pidList.add(pid);
        }
    }

    public String getCertMd5() {
        return mCertMd5;
    }

    public void setCertMd5(String md5) {
        mCertMd5 = md5;
    }


    /**
     * 获取版本号
     */
    public int getVersionCode()
    {
        return mVersionCode;
    }

    /**
     * 设置版本号
     */
    public void setVersionCode(int code)
    {
        mVersionCode = code;
    }

    public boolean isAbnormal() {
        return isAbnormal;
    }

    public void setAbnormal(boolean bAbnormal) {
        isAbnormal = bAbnormal;
    }


    /**
     * 此进程是否需要额外的内存检测
     */
    public boolean isInMemoryCheckEx() {
        return mIsMemoryCheckEx ;
    }

    /**
     * 设置此进程是否需要额外的内存检测
     */
    public void setMemoryCheckEx(final boolean bMemoryEx) {
        mIsMemoryCheckEx = bMemoryEx ;
    }

    /**
     * 设置此进程的保活策略
     */
    public void setExtKillStrategy(final int result) {
        mExtKillStrategy = result ;
    }

    /**
     * 获取此进程的保活策略
     */
    public int getExtKillStrategy() {
        return mExtKillStrategy ;
    }

    /**
     * 设置此进程的清理策略
     */
    public void setCleanStrategy(final int result) {
        mCleanStrategy = result ;
    }

    /**
     * 获取此进程的清理策略
     */
    public int getCleanStrategy() {
        return mCleanStrategy ;
    }
  
    /**
     * 设置此进程的清理策略的来源
     */
    public void setCleanStrategySource(final int result) {
    	mCleanStrategeSource = result ;
    }
    
    /**
     * 获取此进程的清理策略的来源
     */
    public int getCleanStrategySource() {
    	return mCleanStrategeSource ;
    }
    /**
     * 设置用户手动勾选结果，勾选时同时更新清理策略，并记录勾选原因
     */
    public void setUserCheck(final boolean bUseCheck) {
        // Records the choice and sets the check reason. On check it also rewrites the clean
        // strategy: system-signed apps get 1, others get the local strategy chosen by whether type
        // is PROCESS_SYS. Unchecking leaves the clean strategy as it was. mbSystemSignaturesApp
        // and type must be set before this call for the strategy to be chosen correctly.
        mnUserCheck = bUseCheck ? USER_CHECK : USER_UNCHECK;
        if(bUseCheck) {
            //系统签名应用手动勾选时使用固定的清理策略
            if(mbSystemSignaturesApp)
                setCleanStrategy(1) ;
            else
                setCleanStrategy(DataConversionUtil.getLocalCleanStrategy(PROCESS_SYS == type));
        }
        setCheckReason(bUseCheck ? REASON_USER_CHECK : REASON_USER_UNCHECK) ;
    }

    public int getUserCheck() {
        return mnUserCheck;
    }

    /**
     * 设置勾选原因
     */
    public void setCheckReason(final int nCheckReason) {
        this.mCheckReason = nCheckReason;
    }

    /**
     * 设置云端服务上报勾选原因
     */
    public void setCloudCheckReason(final String strCloudCheckReason) {
        mstrCloudCheckReason = strCloudCheckReason ;
    }

    /**
     * 获取云端服务上报勾选原因
     */
    public String getCloudCheckReason() {
        return mstrCloudCheckReason ;
    }

    /**
     * 获取用于上报的云端勾选原因（替换其中的分隔符）
     */
    public String getCloudCheckReasonForReport() {
        // Empty or null input gives null. Otherwise "=" becomes ":", "&" becomes "#" and ";"
        // becomes ",", so "a=1&b=2;c=3" is reported as "a:1#b:2,c:3". These characters are literal
        // in the regex patterns, so replaceAll matches them as plain text.
        String strRet = mstrCloudCheckReason ;
        if(TextUtils.isEmpty(strRet))
            strRet = null ;
        else
            strRet = strRet.replaceAll("=", ":") ;
        if(TextUtils.isEmpty(strRet))
            strRet = null ;
        else
            strRet = strRet.replaceAll("&", "#") ;
        if(TextUtils.isEmpty(strRet))
            strRet = null ;
        else
            strRet = strRet.replaceAll(";", ",") ;
        return strRet ;
    }

    /**
     * 获取勾选原因
     */
    public int getCheckReason() {
        return mCheckReason;
    }


    /**
     * 设置需要保留此进程的原因
     */
    public void setKeepReason(final int reason) {
        mKeepReason = reason ;
    }

    /**
     * 获取需要保留此进程的原因
     */
    public int getKeepReason() {
        return mKeepReason ;
    }

    public void setDependUid(boolean dependUid) {
        mDependUid = dependUid;
    }

    public boolean getDependUid() {
        return mDependUid;
    }

    @Override
    public String getName() {
        return getTitle();
    }

    @Override
    public int compareTo(JunkInfoBase another) {
        // Orders items by package name; the argument must be a ProcessModel, since it is cast to
        // read its pkgName.
        return pkgName.compareTo(((ProcessModel) another).getPkgName());
    }

    /**
     * 记录进程状态（不重复）
     */
    public void addProcState(int nProcState) {
        // Checked and added under the list's lock, so concurrent callers cannot store the same
        // state twice.
        synchronized (mlistProcState) {
            if(!mlistProcState.contains(nProcState))
                mlistProcState.add(Integer.valueOf(nProcState)) ;
        }
    }

    /**
     * 获取已记录的进程状态副本
     */
    public ArrayList<Integer> getProcStates() {
        synchronized (mlistProcState)
        {
            // Returns a copy made under the lock, so callers can iterate it while other threads
            // keep adding states.
            return new ArrayList<Integer>(mlistProcState) ;
        }
    }

    /**
     * 设置此进程的最低重要性数值，值越小越重要
     */
    public void setImportanceValue(final int nImportanceValue) {
        mnImportanceValue = nImportanceValue ;
    }


    /**
     * 获取此进程的最低重要性数值，-1 表示未知
     */
    public int getImportanceValue() {
        return mnImportanceValue ;
    }

    /**
     * 此应用是否有前台服务
     */
    public boolean isExistForcegroundService() {
        return mbExistForcegroundService ;
    }

    /**
     * 更新此应用是否有前台服务标记，只会置为true
     * @param bForcegroundService true：此应用有前台服务;false:未知
     */
    public void updateExistForcegroundServiceFlag(final boolean bForcegroundService) {
        // The flag is one-way: passing false never clears it. This matters to getImportanceState
        // for the values 130 and 230.
        if(bForcegroundService)
            mbExistForcegroundService = true;
    }

    /**
     * 是否为动态白应用
     * @return true 是 false 否
     */
    public boolean isDynamicWhiteApp() {
        // True for importance states 1 to 4; an unknown value (-1) or a sleepable state gives
        // false.
        int nImportanceState = getImportanceState() ;
        return STATE_IMPORTANCE_PERSISTENT == nImportanceState ||
                STATE_IMPORTANCE_PERCEPTIBLE == nImportanceState ||
                STATE_IMPORTANCE_UNSAVEABLE == nImportanceState ||
                STATE_IMPORTANCE_VISIBLE == nImportanceState ;
    }

    /**
     * 应用处于哪种重要性状态
     */
    public int getImportanceState() {
        // Worked values: -1 is UNKNOWN, any other value up to 50 is PERSISTENT, and 100 stays at
        // the default PERCEPTIBLE. 150 is UNSAVEABLE, 200 is VISIBLE and 300 is SLEEPABLE. 130 or
        // 230 is SLEEPABLE without a foreground service, but stays PERCEPTIBLE with one.
        int nRet = STATE_IMPORTANCE_PERCEPTIBLE ;
        final int nImportanceValue = getImportanceValue() ;
        if(-1 == nImportanceValue)
            nRet = STATE_IMPORTANCE_UNKNOWN ;
        else if(nImportanceValue <= 50)
            nRet = STATE_IMPORTANCE_PERSISTENT ;
        else if(nImportanceValue >= 130) {
            // These two values bypass the range buckets below; only the foreground service flag
            // decides between SLEEPABLE and the default.
            if(nImportanceValue == 130 || nImportanceValue == 230) {
                if(!mbExistForcegroundService)
                    nRet = STATE_IMPORTANCE_SLEEPABLE ;
            } else {
                if(nImportanceValue <= 170) {
                    nRet = STATE_IMPORTANCE_UNSAVEABLE ;
                } else if(nImportanceValue <= 200) {
                    nRet = STATE_IMPORTANCE_VISIBLE ;
                } else
                    nRet = STATE_IMPORTANCE_SLEEPABLE ;
            }
        }
        return nRet ;
    }

    /**
     * 设置此App处于当前重要性级别的原因
     */
    public void setImportaceReason(final int nImportanceReason) {
        mnImportanceReason = nImportanceReason ;
    }

    /**
     * 获取此App处于当前重要性级别的原因
     */
    public int getImportanceReason() {
        return mnImportanceReason ;
    }

    public void setImportanceReasonName(String name) {
        mstrImportanceReasonName = name ;
    }

    public String getImportanceReasonName() {
        return mstrImportanceReasonName ;
    }

    public void setAppLastUpdateTime(long lTimeMS) {
        mlAppLastUpdateTimeMS = lTimeMS ;
    }

    public long getAppLastUpdateTimeMS() {
        return mlAppLastUpdateTimeMS ;
    }
}
