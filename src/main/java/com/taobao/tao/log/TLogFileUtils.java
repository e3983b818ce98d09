/*
 * Static helpers for log files under the directory given by TLogConfig. Files are named
 * prefix_stamp.tlog, and later code finds, orders and trims them by reading that stamp back out of
 * the name. Stamps are compared as plain strings, so they sort by time only while they keep the
 * fixed-width digit formats that currentDateStamp produces. deleteOldLogs combines a keep count
 * chosen from free storage with trimLogFiles. Other helpers parse level settings, classify the
 * active network, copy files with retries, and build a binary header and a record-size estimate.
 */
package com.taobao.tao.log;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TLogFileUtils {

    /** Hex digit characters. */
    private static final char[] hexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * getMaxFileCount returns this value whenever it is positive, skipping the free-space lookup.
     * It is volatile so that a value written on one thread is visible on the others.
     */
    private static volatile int cachedMaxFileCount = -1;

    /**
     * Returns absolute paths of files whose name, between the last "_" and the last ".tlog",
     * equals an entry of days. A null or empty path, a missing directory or an empty
     * directory gives null, not an empty list.
     */
    public static List<String> findLogFilesAt(String path, String[] days) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File dir = new File(path);

        if (!dir.exists()) {
            return null;
        }

        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        List<String> result = new ArrayList<String>();

        // Without days, only the current stamp matches. Its format therefore follows the file save
        // strategy, either day or minute resolution.
        if (days == null) {
            days = new String[]{currentDateStamp()};
        }

        String name = null;

        for (int i = 0; i < files.length; i++) {
            name = files[i].getName();
            // For "MAIN_abc.tlog", datePos is 4 and extPos is 9, so substring(5, 9) gives "abc". A
            // name without ".tlog" makes extPos -1; substring then throws, the exception is
            // caught, and the file is skipped. A name with no "_" starts the substring at 0.
            int extPos = name.lastIndexOf(".tlog");
            int datePos = name.lastIndexOf("_");
            String fileDateStr = null;
            try {
                fileDateStr = name.substring(datePos + 1, extPos);
                // A path is added once for each equal entry in days, so a repeated day adds the
                // same path twice.
                for (int j = 0, size = days.length; j < size; j++) {
                    if (days[j].equals(fileDateStr)) {
                        result.add(files[i].getAbsolutePath());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Collects paths in the log directory whose names start with filePrefix, then keeps at most
     * maxSize of them. It returns null for an empty prefix, an unset directory, a missing
     * directory, or an empty directory.
     */
    public static List<String> findLogFilesInDir(String filePrefix, int maxSize, String[] days) {
        if (TextUtils.isEmpty(filePrefix)) {
            return null;
        }

        if(TLogConfig.getLogDirectory() == null){
            return null;
        }

        File dir = new File(TLogConfig.getLogDirectory());

        if (!dir.exists()) {
            return null;
        }
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        List<String> result = new ArrayList<String>();

        for (int i = 0; i < files.length; i++) {
            String fileName = files[i].getName();
            // A name equal to the prefix is kept without the day filter or date ordering.
            if (fileName.equals(filePrefix)) {
                result.add(files[i].getAbsolutePath());
                continue;
            }
            if (!fileName.startsWith(filePrefix)) {
                continue;
            }
            // With days, a name is kept per day it contains, in directory order, so a name
            // containing two days appears twice.
            if(days != null){
                for(String day : days){
                    if(fileName.contains(day)){
                        result.add(files[i].getAbsolutePath());
                    }
                }
            }else{
                // Insertion keeps dated entries in ascending stamp order. For example, with stamps
                // [b, d] already present, a new stamp c is compared with b (greater, not last) and
                // then with d (c <= d), so it is inserted at index 1, giving [b, c, d]. Entries
                // without a parsed stamp are stepped over and stay where they are. If nothing
                // qualifies, the new path is appended.
                String date1 = parseDateFromName(fileName);
                if (date1 != null) {
                    // The first matching file goes straight in, because the ordering loop needs at
                    // least one entry to compare with.
                    if (result.size() > 0) {
                        // 保证日志按时间顺序排列
                        for (int j = 0, size = result.size(); j < size; j++) {
                            String name = new File(result.get(j)).getName();
                            String date2 = parseDateFromName(name);
                            if (date2 != null || j == size -1) {
                                if (date2 != null && date1.compareTo(date2) <= 0) {
                                    result.add(j, files[i].getAbsolutePath());
                                    break;
                                }else{
                                    if(j == size -1){
                                        result.add(files[i].getAbsolutePath());
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        result.add(files[i].getAbsolutePath());
                    }
                } else {
                    result.add(files[i].getAbsolutePath());
                }
            }
        }
        // The excess is removed from the front. Without days the front holds the earliest stamps,
        // so the newest maxSize files are kept. With days the front is simply the earliest in
        // directory order. For example, 5 results with maxSize 3 remove indices 0 and 1.
        if (maxSize > 0
                && result != null
                && result.size() > maxSize) {
            int excess = result.size() - maxSize;
            for (int i = 0; i < excess; i++) {
                result.remove(0);
            }
        }
        return result;
    }

    /**
     * Works like findLogFilesInDir but lists the "tnetlogs" folder inside the app's external files
     * directory. The TLogConfig log directory must still be set, even though it is not read
     * further.
     */
    public static List<String> findLogFilesInExternal(String filePrefix, int maxSize, String[] days) {
        if (TextUtils.isEmpty(filePrefix)) {
            return null;
        }

        if(TLogConfig.getLogDirectory() == null){
            return null;
        }

        String externalPath = null;
        // A missing context or an unavailable external storage directory leaves externalPath null,
        // and the method then returns null.
        if (TLogConfig.getContext() != null && TLogConfig.getContext().getExternalFilesDir(null) != null) {
            externalPath = TLogConfig.getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "tnetlogs";
        }

        if (externalPath == null) {
            return null;
        }

        File dir = new File(externalPath);

        if (!dir.exists()) {
            return null;
        }
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        List<String> result = new ArrayList<String>();

        for (int i = 0; i < files.length; i++) {
            String fileName = files[i].getName();
            if (fileName.equals(filePrefix)) {
                result.add(files[i].getAbsolutePath());
                continue;
            }
            if (!fileName.startsWith(filePrefix)) {
                continue;
            }
            // The exact-prefix shortcut, the day filter, the date-ordered insertion and the front
            // trimming all follow the same rules as findLogFilesInDir.
            if(days != null){
                for(String day : days){
                    if(fileName.contains(day)){
                        result.add(files[i].getAbsolutePath());
                    }
                }
            }else{
                String date1 = parseDateFromName(fileName);
                if (date1 != null) {
                    if (result.size() > 0) {
                        // 保证日志按时间顺序排列
                        for (int j = 0, size = result.size(); j < size; j++) {
                            String name = new File(result.get(j)).getName();
                            String date2 = parseDateFromName(name);
                            if (date2 != null || j == size -1) {
                                if (date2 != null && date1.compareTo(date2) <= 0) {
                                    result.add(j, files[i].getAbsolutePath());
                                    break;
                                }else{
                                    if(j == size -1){
                                        result.add(files[i].getAbsolutePath());
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        result.add(files[i].getAbsolutePath());
                    }
                } else {
                    result.add(files[i].getAbsolutePath());
                }
            }
        }
        if (maxSize > 0
                && result != null
                && result.size() > maxSize) {
            int excess = result.size() - maxSize;
            for (int i = 0; i < excess; i++) {
                result.remove(0);
            }
        }
        return result;
    }

    /**
     * Splits the name on "_". With three parts the middle part is returned as it is. With two
     * parts the second part is returned up to its first ".". Otherwise the result is null. For
     * example, "MAIN_abc.tlog" gives "abc", and "A_B_abc.tlog" gives "B". A two-part name without
     * a dot also gives null.
     */
    public static String parseDateFromName(String fileName) {
        String[] arr = fileName.split("_");
        String date = null;
        if (arr != null && arr.length == 3) {
            date = arr[1];
        } else if (arr != null && arr.length == 2) {
            String tempStr = arr[1];
            int extIdx = tempStr.indexOf(".");
            if (extIdx != -1) {
                date = tempStr.substring(0, extIdx);
            }
        }
        return date;
    }

    /**
     * The keep count comes from free storage. With 100 MB or less it is 0, which deletes every
     * file carrying the prefix.
     */
    public static void deleteOldLogs(String prefix) {
        trimLogFiles(TLogConfig.getLogDirectory(),
                prefix,
                getMaxFileCount(TLogConfig.getContext()));
    }

    /**
     * Deletes files starting with filePrefix, keeping the keepCount with the greatest names. An
     * empty prefix falls back to appName. A count of 0 deletes every matching file.
     */
    public static void trimLogFiles(String logFilePath,
                                    String filePrefix,
                                    int keepCount) {
        if (TextUtils.isEmpty(filePrefix)) {
            filePrefix = TLogConstants.appName;
        }
        // A negative count leaves the directory untouched, while 0 continues and deletes all
        // matches.
        if (keepCount < 0) {
            return;
        }

        if (TextUtils.isEmpty(logFilePath)) {
            return;
        }
        File directory = new File(logFilePath);
        if (!directory.exists()) {
            return;
        }
        File[] files = directory.listFiles();
        if(files != null){
            // The check counts every entry in the directory, not only prefixed ones, so trimming
            // is skipped when the whole directory holds at most keepCount.
            if(files.length > keepCount){
                // sortList is kept in descending name order: each file is inserted before the
                // first entry with a smaller name, or appended if there is none. For example,
                // names P_b, P_a and P_c build [P_b], then [P_b, P_a], then [P_c, P_b, P_a].
                List<File> sortList = new ArrayList<File>();
                for (int i = 0; i < files.length; i++) {
                    File tempFile = files[i];
                    if (!tempFile.getName().startsWith(filePrefix)) {
                        continue;
                    }
                    if(sortList.size() == 0){
                        sortList.add(tempFile);
                    }else{
                        int length = sortList.size();
                        for(int j = 0; j < length; j++){
                            File tempFile1 = sortList.get(j);
                            if(tempFile.getName().compareTo(tempFile1.getName()) > 0){
                                sortList.add(j,tempFile);
                                break;
                            }else if(j == length - 1){
                                sortList.add(tempFile);
                            }
                        }
                    }
                }

                if(sortList.size() > keepCount){
                    // The tail holds the smallest names, which are the oldest when names share a
                    // prefix and stamp format. With keepCount 2, the example above deletes P_a.
                    // Each entry is removed from the list whether or not delete succeeds, so the
                    // loop always ends.
                    while(sortList.size() > keepCount){
                        Log.i("CHECK_FILE", "the delete file name is : " + sortList.get(sortList.size() -1).getName());
                        sortList.get(sortList.size() -1).delete();
                        sortList.remove(sortList.size() -1);
                    }
                }

            }
        }
    }

    /**
     * An empty or null prefix falls back to appName. For example, prefix "MAIN" yields "MAIN_" +
     * currentDateStamp() + ".tlog", which is the shape parseDateFromName and findLogFilesAt read
     * back.
     */
    public static String buildLogFileName(String prefix) {
        StringBuilder buf = new StringBuilder();
        if (TextUtils.isEmpty(prefix)) {
            buf.append(TLogConstants.appName);
        } else {
            buf.append(prefix);
        }
        buf.append("_");
        buf.append(currentDateStamp());
        buf.append(".tlog");
        return buf.toString();
    }

    /**
     * The stamp is "yyyyMMddHHmm" under the MOREFILE strategy and "yyyyMMdd" otherwise, in the
     * default time zone. Both formats are fixed-width digits, so string comparison orders them
     * chronologically.
     */
    public static String currentDateStamp() {
        try {
            long timestamp = System.currentTimeMillis();
            String formatePattern = "yyyyMMdd";
            switch (TLogConfig.getFileSaveStrategy()){
                case MOREFILE:
                    formatePattern = "yyyyMMddHHmm";
                    break;
                default:
                    break;
            }
            SimpleDateFormat formatter = new SimpleDateFormat(formatePattern);
            try {
                return formatter.format(new Date(timestamp));
            } catch (NumberFormatException ne) {

            }
            return null;
        } catch (Exception e) {
            return "2015-01-01";
        }
    }

    /**
     * Looks up the current pid among the running app processes. It returns null for a null
     * context, a missing service, an empty list, no match, or any exception.
     */
    private static String getProcessName(Context context){
        if(context == null){
            return null;
        }
        try{
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager)
                    context.getSystemService(Context.ACTIVITY_SERVICE);
            if(activityManager == null){
                return null;
            }
            List<ActivityManager.RunningAppProcessInfo> runningProcessList = activityManager.getRunningAppProcesses();
            if(runningProcessList == null || runningProcessList.size() == 0){
                return null;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : runningProcessList)
            {
                if (appProcess.pid == pid)
                {
                    return appProcess.processName;
                }
            }
        }catch(Exception e){
            return null;
        }

        return null;
    }

    /**
     * It returns null when the context is null or the log directory is unset.
     */
    public static String buildLogFilePath(Context context, String prefix) {
        if (context != null) {
            String dir = TLogConfig.getLogDirectory();
            String fileName = null;
            if (TextUtils.isEmpty(prefix)) {
                // Without a prefix, the process suffix is used. For the main process that suffix
                // is "", so buildLogFileName falls back to appName.
                fileName = TLogFileUtils.buildLogFileName(getProcessSuffix(context));
            } else {
                fileName = TLogFileUtils.buildLogFileName(prefix);
            }
            if (dir != null && fileName != null) {
                return dir + File.separator + fileName;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * It returns null for a null context and "" when the process name is not longer than the
     * package name, for example in the main process.
     */
    public static String getProcessSuffix(Context context) {
        if (context == null) {
            return null;
        }
        String packageName = context.getPackageName();
        Log.i("TLogUtils", "packageName : " + packageName);
        String processName = getProcessName(context);
        // The suffix skips the package name plus one separator character. For example, package
        // "com.x.app" with process "com.x.app:push" gives "push", which is upper-cased to "PUSH".
        if(!TextUtils.isEmpty(packageName)&&!TextUtils.isEmpty(processName) && !packageName.equals(processName) && processName.length() > packageName.length()){
            String suffix = processName.substring(packageName.length() + 1);
            if(!TextUtils.isEmpty(suffix)){
                suffix = suffix.toUpperCase();
            }
            return suffix;
        }else{
            return "";
        }
    }

    /**
     * Returns the text before the first "_" in the whole given string, so an underscore in a
     * directory name would cut there. If there is no "_", indexOf returns -1, substring throws,
     * and the catch turns that into null.
     */
    public static String extractFilePrefix(String filePath){
        try{
            if(!TextUtils.isEmpty(filePath)){
                int prefixPos = filePath.indexOf("_");
                return filePath.substring(0,prefixPos);
            }else{
                return null;
            }
        }catch (IndexOutOfBoundsException e){
            return null;
        }
    }

    /**
     * Makes up to three attempts. Each attempt creates any missing parent directories and the
     * destination, then transfers the source from offset 0 for its full size. On any Throwable the
     * destination is deleted and both channels are closed before the next try. After the third
     * failure it throws an IOException that wraps the cause.
     */
    public static File  copyFile(File src, File dest) throws IOException {
        for(int i = 0; i < 3; ++i) {
            FileChannel srcChannel = null;
            FileChannel destChannel = null;
            try {
                if (!dest.exists()) {
                    if (!dest.getParentFile().exists()) {
                        dest.getParentFile().mkdirs();
                    }

                    dest.createNewFile();
                }

                srcChannel = (new FileInputStream(src)).getChannel();
                destChannel = (new FileOutputStream(dest)).getChannel();
                srcChannel.transferTo(0L, srcChannel.size(), destChannel);
            } catch (Throwable e) {
                try {
                    dest.delete();
                    if(i == 2) {
                        throw new IOException("Failed to copy file[src=" + src.getAbsolutePath() + ", dest=" + dest.getAbsolutePath() + "]", e);
                    }
                } finally {
                    if(srcChannel != null) {
                        srcChannel.close();
                    }

                    if(destChannel != null) {
                        destChannel.close();
                    }
                }
                continue;
            }
            srcChannel.close();
            if(destChannel != null) {
                destChannel.close();
            }

            return dest;
        }

        return null;
    }

    /**
     * Free space on the data partition in MiB, computed as available blocks times block size with
     * truncating division. For example, 2,000,000 blocks of 4096 bytes give 8,192,000,000 /
     * 1,048,576 = 7812. A null context returns -1 before any lookup.
     */
    public static long getAvailableSpaceMb(Context context){
        if(context == null){
            return -1;
        }
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlcoks = stat.getAvailableBlocks();
        return (availableBlcoks * blockSize) / 1024 / 1024;
    }

    /**
     * Tiers by free space: 100 MB or less gives 0, up to 500 gives 3, up to 1000 gives 5, and
     * above that 7. For example, 300 MB gives 3. A null context gives 1. The computed value is not
     * stored in cachedMaxFileCount.
     */
    public static int getMaxFileCount(Context context){
        if(cachedMaxFileCount > 0){
            return cachedMaxFileCount;
        }
        if(context == null){
            return 1;
        }
        long availableSpaceSize = TLogFileUtils.getAvailableSpaceMb(context);
        if(availableSpaceSize <= 100){
            return 0;
        }else if(availableSpaceSize > 100 && availableSpaceSize <= 500){
            return 3;
        }else if(availableSpaceSize > 500 && availableSpaceSize <= 1000){
            return 5;
        }else {
            return 7;
        }
    }

    /**
     * Returns a size in bytes: 2 MiB for a null context, -1 at 100 MB free or less, and then 2, 4
     * or 5 MiB by the same tiers as getMaxFileCount. For example, 750 MB free gives 4 × 1024 ×
     * 1024 = 4,194,304.
     */
    public static long getMaxFileSize(Context context){
        if(context == null){
            return 2 * 1024 * 1024;
        }
        long availableSpaceSize = TLogFileUtils.getAvailableSpaceMb(context);
        if(availableSpaceSize <= 100){
            return -1;
        }else if(availableSpaceSize > 100 && availableSpaceSize <= 500){
            return 2 * 1024 * 1024;
        }else if(availableSpaceSize > 500 && availableSpaceSize <= 1000){
            return 4 * 1024 * 1024;
        }else{
            return 5 * 1024 * 1024;
        }
    }


    /**
     * Returns the package's versionName, or null if the package is not found. Catching Throwable
     * also turns a null context into null.
     */
    public static String getAppVersion(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = null;
            try {
                info = manager.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {

            }
            String version = null;
            if (info != null) {
                version = info.versionName;
            }
            return version;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Parses entries such as "net@debug,ui", which gives {net: D, ui: E}. Keys are lower-cased,
     * and a bare name defaults to E. An entry with more than one "@" is ignored. An empty string
     * or "off", in any case, returns null.
     */
    public static Map<String, LogLevel> parseLevelConfig(String levels){
        if(TextUtils.isEmpty(levels)){
            return null;
        }
        if(levels.equalsIgnoreCase("off")){
            return null;
        }
        String[] arr = levels.split(",");
        Map<String, LogLevel> levelMap = null;
        if(arr != null){
            levelMap = new HashMap<String, LogLevel>();
            for(String tempString : arr){
                String[] tempArr = tempString.split("@");
                if(tempArr != null && tempArr.length >0){
                    if(tempArr.length == 1){
                        levelMap.put(tempArr[0].toLowerCase(), LogLevel.E);
                    }else if(tempArr.length == 2){
                        levelMap.put(tempArr[0].toLowerCase(), parseLogLevel(tempArr[1]));
                    }
                }
            }
        }
        return levelMap;
    }


    /**
     * Matching ignores case, so "verbose" gives V. A null or unrecognized string gives L.
     */
    public static LogLevel parseLogLevel(String levelString) {
        LogLevel logLevel = LogLevel.L;
        if ("ERROR".equalsIgnoreCase(levelString)) {
            logLevel = LogLevel.E;
        } else if ("WARN".equalsIgnoreCase(levelString)) {

            logLevel = LogLevel.W;
        } else if ("INFO".equalsIgnoreCase(levelString)) {

            logLevel = LogLevel.I;
        }

        else if ("DEBUG".equalsIgnoreCase(levelString)) {

            logLevel = LogLevel.D;
        }

        else if ("VerBose".equalsIgnoreCase(levelString)) {
            logLevel = LogLevel.V;
        }
        return logLevel;
    }

    /**
     * The context must be non-null, because getSystemService is called on it directly.
     */
    public static String getNetworkType(Context context) {
        String netType = null;
        NetworkInfo info = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (info == null || !info.isConnected()) { // 当前无网络
            netType = "NOT_NETWORK";
        } else { // 当前至少有网络
            // The result stays null for a connected network that is neither Wi-Fi nor mobile, and
            // for a mobile subtype not listed below.
            int nType = info.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) { // 当前为wifi
                netType = "WIFI";
            } else if (nType == ConnectivityManager.TYPE_MOBILE) { // 当前为移动网络
                int nSubType = info.getSubtype();
                switch (nSubType) {
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EHRPD: {
                        netType = "3G";
                    }
                    break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN: {
                        netType = "2G";
                    }
                    break;
                    case TelephonyManager.NETWORK_TYPE_LTE: {
                        netType = "4G";
                    }
                }
            }

        }
        return netType;
    }

    /**
     * Calendar is lenient by default, so setting HOUR_OF_DAY to 24 rolls over to midnight at the
     * start of the next day in the default time zone.
     */
    public static long getEndOfDayMillis(){
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
     }

    //byte[]（二进制数据）(字符串)————》字符串
    public static String decryptToString(String toBeDecrypt) {
        if(toBeDecrypt == null){
            return null;
        }
        try {
            byte[] toBeDecryptBytes = toBeDecrypt.getBytes();
            byte[] resultByte = decryptBytes(toBeDecryptBytes);
            String resultString = null;
            if(resultByte != null){
                resultString = new String(resultByte);
            }
            return resultString;
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] decryptBytes(byte[] toBeDecryptBytes){
        if(toBeDecryptBytes == null){
            return null;
        }
        try {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] obfuscateBytes(byte[] toBeObfuscate){
        if(toBeObfuscate == null){
            return null;
        }
        try {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    //字符串————》byte[]（二进制数据）(字符串)
    public static String encryptToString(String toBeEncrypt) {
        if(toBeEncrypt == null){
            return null;
        }
        byte[] toBeEncryptBytes = toBeEncrypt.getBytes();
        byte[] resultByte = encryptBytes(toBeEncryptBytes);
        String resultString = null;
        if(resultByte != null){
            resultString = new String(resultByte);
        }
        return resultString;
    }

    public static byte[] encryptBytes(byte[] toBeEncryptBytes){
        if(toBeEncryptBytes == null){
            return null;
        }
        try {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
    * 删除目录下的直接子文件
    * @return 是否删除成功
    */
    public static boolean deleteChildFiles(File dir){
        // Only direct children are deleted. A non-empty subdirectory fails to delete and makes the
        // result false. Using & rather than && means delete still runs on every child after a
        // failure. A path that is not a directory returns false.
        if(dir.isDirectory()){
            File[] childs = dir.listFiles();
            boolean ret = true;
            for(File tempFile : childs){
                ret = ret & tempFile.delete();
            }
            return ret;
        }
        return false;
    }


    /**
     * Big-endian order, most significant byte first. For example, 258 becomes {0, 0, 1, 2}.
     */
    public static byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        src[0] = (byte) ((value >> 24) & 0xFF);
        src[1] = (byte) ((value >> 16) & 0xFF);
        src[2] = (byte) ((value >> 8) & 0xFF);
        src[3] = (byte) (value & 0xFF);
        return src;
    }

    /**
     * Layout: the four magic bytes, the byte 5, then a one-byte length and the device id bytes if
     * the id is set, then the bytes 2 and 3, then two four-byte zero ints. For example, id "abc"
     * gives 4+1+1+3+1+1+4+4 = 19 bytes. Everything must fit in 128 bytes, so the id can be at most
     * 112 bytes before put overflows.
     */
    public static byte[] buildHeader() {
        ByteBuffer headerBuffer = ByteBuffer.allocate(128);
        headerBuffer.put(TLogConstants.magicBytes);
        headerBuffer.put((byte)5);
        String deviceId = TLogConfig.getDeviceId();
        if(deviceId != null){
            byte length = (byte) deviceId.getBytes().length;
            byte[] value = deviceId.getBytes();
            headerBuffer.put(length);
            headerBuffer.put(value);
        }
        headerBuffer.put((byte) 2);
        headerBuffer.put((byte)3);
        headerBuffer.put(intToBytes(0));
        headerBuffer.put(intToBytes(0));
        // The buffer's position equals the number of bytes written, so only that written prefix is
        // copied out of the 128-byte array.
        int newLen = headerBuffer.position();
        byte[] newByte = new byte[newLen];
        byte[] array = headerBuffer.array();
        for(int i = 0; i < newLen; i++){
            newByte[i] = array[i];
        }
        return newByte;
    }

    /**
     * Estimates a record's size in characters. Each String arg counts its length, each Character,
     * Boolean or Byte counts 1, and any other arg, including null, counts 4. record.format must be
     * non-null.
     */
    public static int computeRecordSize(LogRecord record){
        if(record == null){
            return 0;
        }
        int tagLen = TextUtils.isEmpty(record.tag)? 0 :  record.tag.length();
        int nameLen = TextUtils.isEmpty(record.name)? 0 :  record.name.length();
        int argsLen = 0;
        for(int i = 0; record.args != null && i < record.args.length; ++i) {
            Object arg = record.args[i];
            if(arg instanceof String) {
                argsLen += ((String)arg).length();
            } else if(arg instanceof Character) {
                ++argsLen;
            } else if(arg instanceof Boolean) {
                ++argsLen;
            } else if(arg instanceof Byte) {
                ++argsLen;
            } else {
                argsLen += 4;
            }
        }

        // For example, format "x=%s" (4), tag "T" (1), an empty name (0), and args "ab" and an
        // Integer (2 + 4) give 4 + 7 + 1 + 1 + 0 + 13 + 6 = 32, before any suffix is added.
        int recordSize = record.format.length() + 7 + 1 + tagLen + nameLen + 13 + argsLen;

        if(!TextUtils.isEmpty(record.suffix)){
            recordSize += record.suffix.length();
        }

        return recordSize;
    }

}
