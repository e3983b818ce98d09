/*
 * Holds the logging library's process-wide static state: the context, the Encryptor logger, the
 * directories and the registry of command executors. The directories are built from baseDir and
 * subDir, and the logs sit in a flat directory that clearLogs empties. Device ID, user nick, app
 * key, TTID and version are fetched once and cached. Until a provider or context is available, the
 * getters return empty strings or null instead.
 */
package com.taobao.tao.log;

import android.content.Context;

import com.taobao.tao.log.cache.LogCache;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

public class TLogConfig {
    private static DeviceInfoProvider provider;

    /**
     * Together with externalEnabled, this decides whether LogFacade also echoes messages to
     * Android's Log.
     */
    private static boolean internalEnabled = false;

    private static boolean externalEnabled = false;

    private static Encryptor logger;

    private static String baseDir;

    private static Context context;

    private static String subDir;

    private static TLogFileSaveStrategy fileSaveStrategy = TLogFileSaveStrategy.ONEFILE;

    /**
     * Hashtable rejects null keys on lookup, which is why getExecutorByName checks for a null name
     * first.
     */
    private static Map<String,CommandExecutor> executorMap = new Hashtable<String,CommandExecutor>();//服务

    private static String cachedDeviceId;
    private static String cachedUserNick;
    private static String cachedAppKey;
    private static String cachedTtid;

    /**
     * -1 means "not yet computed". getTime fills it lazily from the end of the day, and setTime
     * can replace it.
     */
    private static long time = -1;


    /**
     * 判断当前日志功能是否开启
     * @return
     */
    public  static boolean isEnabled(){
        return internalEnabled || externalEnabled;

    }

    public static Encryptor getLogger() {
        return logger;
    }

    public static Context getContext(){
        return context;
    }

    /**
     * 获取日志根路径
     * @return
     */

    public  static String getLogDirectory(){
        // Null until baseDir is set. The ext_data and assist_data directories below are
        // subdirectories of this path.
        return baseDir == null ? null : baseDir+ File.separator + subDir;
    }

    /**
     * 获取云控命令回传的文件目录
     * @return
     */

    public static String getExtDataDir(){
        return baseDir == null ? null : baseDir+ File.separator + subDir + File.separator + "ext_data";
    }

    /**
     * 获取附加辅助日志目录
     * @return
     */

    public static String getAssistDataDir(){
        return baseDir == null ? null : baseDir+ File.separator + subDir + File.separator + "assist_data";
    }

    /**
     * Stops LogCache first, so nothing is being written while files are deleted. Only direct
     * children are deleted, and delete does not remove non-empty subdirectories.
     */
    public  static void clearLogs(){
        //停止LogCache
        LogCache.getInstance().stop();
        String path = getLogDirectory();

        if(path != null){
            File fileDir = new File(path);
            if(fileDir.exists() && fileDir.isDirectory()){
                File[] files = fileDir.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    File file = files[i];
                    file.delete();
                }
            }
        }
    }


    public static TLogFileSaveStrategy getFileSaveStrategy() {
        return fileSaveStrategy;
    }

    public static String getDeviceId(){
        try {
            // A provider value is cached only when it is non-null. A null answer is fetched again
            // on the next call.
            if (cachedDeviceId != null) {
                return cachedDeviceId;
            } else {
                if (provider != null) {
                    return cachedDeviceId = provider.getDeviceId(context);
                } else {
                    return "";
                }
            }
        }catch (Throwable e){
            // Only the device ID lookup catches Throwable and returns "" on failure. The other
            // provider getters let exceptions reach the caller.
            return "";
        }
    }

    public static String getUserNick(){
        if(cachedUserNick != null){
            return cachedUserNick;
        }else {
            if(provider != null){
                return cachedUserNick = provider.getUserNick(context);
            }else{
                return "";
            }
        }
    }

    public static String getAppKey(){
        if(cachedAppKey != null){
            return cachedAppKey;
        }else {
            if(provider != null){
                return cachedAppKey = provider.getAppKey(context);
            }else{
                return "";
            }
        }
    }

    public static String getTtid(){
        if(cachedTtid != null){
            return cachedTtid;
        }else {
            if(provider != null){
                return cachedTtid = provider.getTtid(context);
            }else{
                return "";
            }
        }
    }

    private static String cachedVersion;

    public static String getVersion(){
        if(cachedVersion == null){
            // Computed from the context the first time it is called; the cached value is reused
            // until the process ends.
            cachedVersion = TLogFileUtils.getAppVersion(context);
        }
        return cachedVersion;
    }

    public static long getTime() {
        if(time < 0){
            time = TLogFileUtils.getEndOfDayMillis();
        }
        return time;
    }

    /**
     * 根据名称获取执行命令的服务
     * @param name
     * @return
     */
    public  static CommandExecutor getExecutorByName(String name) {
        if(name == null){
            return null;
        }
        return executorMap.get(name);
    }

    public static void setTime(long time) {
        TLogConfig.time = time;
    }

    public static boolean logEnabled = true;

}
