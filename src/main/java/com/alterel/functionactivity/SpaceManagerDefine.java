package com.alterel.functionactivity;

/**
 * Space模块用到的一些公共定义
 */
public class SpaceManagerDefine {
    /**
     * 来源——主页面
     */
    public static final int FROM_MAIN = 1;

    /**
     * 来源——垃圾清扫标准清理界面
     */
    public static final int FROM_JUNK_STAND = 2;

    /**
     * 来源——通知栏提醒
     */
    public static final int FROM_NOTIFY = 3;

    /**
     * 来源——标准清理结果页面
     */
    public static final int FROM_RESULT = 4;
    
    /**
     * 来源标识
     */
    private static final String FROM_TAG = "from";

    /**
     * 标准清理结果
     */
    public static final String JUNK_DELETE_SIZE = "junk_clean_result";

    /**
     * 传入大文件管理的视图类型
     */
    public static final String FILE_MANAGER_VIEW_TYPE = "file_manager_view_type";

    /**
     * 大文件管理删除清理大小
     */
    public static final String FILE_MANAGER_DELETE_SIZE = "file_manager_delete_size";

    /**
     * 小视频文件MSG参数
     */
    public static final int REQUEST_CODE_CACHE_VIDEO = 15;

    /**
     * 残余文件MSG参数
     */
    public static final int REQUEST_CODE_CACHE_MERGEFILE = 16;
    
    /**
     * 大文件页面MSG参数
     */
    public static final int REQUEST_CODE_SPACEBIGFILE = 17;

    /**
     * 缓存清理详情页面MSG参数
     */
    public static final int REQUEST_CODE_JUNK_CACHE_DETAIL = 18;
        
    /**
     * 大文件管理MSG参数
     */
    public static final int REQUEST_CODE_FILE_MANAGER = 19;
    
    /**
     * APK管理MSG参数
     */
    public static final int REQUEST_CODE_APK_MANAGER = 20;
    
    /**
     * 转移至sd卡
     */
    public static final int REQUEST_CODE_MOVE_APPS = 21;
    
    /**
     * 标准清理
     */
    public static final int REQUEST_CODE_JUNK_STD = 22;

    /**
     * 按钮点击状态
     */
    private enum BTN_STATE {
        /**
         * 取消状态
         */
        CANCEL,

        /**
         * 清理状态
         */
        CLEAN,

        /**
         * 完成状态
         */
        FINISH,

        /**
         * 清理中状态
         */
        CLEANING
    }
}
