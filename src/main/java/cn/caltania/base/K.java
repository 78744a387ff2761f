/*
 * Compile-time settings: a developer-mode flag that is set to false, and four relative directory
 * paths. Each path joins the base folder name with File.separator, so on Android the cache path
 * reads kang/caches and the dex path reads kang/dex.
 */
package cn.caltania.base;

import java.io.File;

/**
 * 项目各项配置常量存放
 */
public final class K {

    public static final class config {
        public static final boolean DEVELOPER_MODE = false; //标志是否开发模式

        public static final String K_SD_BASE_DIR = "kang";
        /**
         * SD中存放缓存数据目录
         */
        public static final String CACHE_DATA_DIR = K_SD_BASE_DIR + File.separator + "caches";
        /**
         * SD中保存运行日志目录
         */
        public static final String LOG_DATA_DIR = K_SD_BASE_DIR + File.separator + "logs";

        /**
         * SD中下载（升）保存APK目录
         */
        public static final String DOWNLOAD_DIR = K_SD_BASE_DIR + File.separator + "downloads";

        /**
         * DEX文件保存目录
         */
        public static final String SD_DEX_DIR = K_SD_BASE_DIR + File.separator + "dex";

    }
}
