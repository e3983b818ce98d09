/*
 * Routes log calls two ways. The message goes to Android's Log only while TLogConfig reports
 * logging enabled. Separately, when the current logger accepts the level and module, it is wrapped
 * in a LogRecord and handed to LogCache. Records get an increasing sequence number, a timestamp
 * and a computed size before caching.
 */
package com.taobao.tao.log;

import android.util.Log;

import com.taobao.tao.log.cache.LogCache;

import java.util.concurrent.atomic.AtomicInteger;

public class LogFacade {


    /**
     * Starts at 1. getAndIncrement gives each record a distinct, increasing number even when
     * several threads log at once.
     */
    private static AtomicInteger sequence = new AtomicInteger(1);


    private static void log(LogLevel level,String module,String format,Object... args){
        logInternal(level, module, "C", "", "", format, args);
    }

    private static void logInternal(LogLevel level, String module, String type, String prefix, String suffix, String format, Object... args) {
        // Nothing is cached until a logger has been set in TLogConfig.
        if(TLogConfig.getLogger() == null){
            return;
        }

        if(TLogConfig.getLogger().isLoggable(level,module)){
            // When the cache is full, levels with an index above W's are dropped, while W and
            // lower indexes are still cached.
            if(LogCache.getInstance().isFull() && level.getIndex() > LogLevel.W.getIndex()){
                Log.v("TLog.TLog","delete the log because the memory is limited!");
                return;
            }
            LogRecord record = new LogRecord();
            record.level = level;
            record.tag = module;
            record.type = type;
            record.seq = sequence.getAndIncrement();
            record.prefix = prefix;
            record.suffix = suffix;
            record.format = format;
            record.args = args;
            record.timestamp = System.currentTimeMillis();
            record.size = TLogFileUtils.computeRecordSize(record);
            LogCache.getInstance().log(record,"normal");
        }

    }


    public static void d(String module,String message){
        if(module ==null || message == null)return;
        if(TLogConfig.isEnabled()){
            Log.d(module, message);
        }
        // The message is passed as the single argument with a null format.
        log(LogLevel.D,module, null,message);
    }

    public static void i(String module,String message){
        if(module ==null || message == null)return;
        if(TLogConfig.isEnabled()){
            Log.i(module,message);
        }
        log(LogLevel.I,module,null,message);
    }

    public static void iMulti(String module, String... messages){
        if(module == null || messages == null || messages.length <= 0)return;
        if(TLogConfig.isEnabled()){
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < messages.length; i++) {
                builder.append(messages[i]);
                builder.append(" ");
            }
            Log.i(module,builder.toString());
        }
        // The String[] is passed directly as the Object... argument array, so each message becomes
        // its own argument. The space-joined form is only used for the Android Log call.
        log(LogLevel.I,module,null,messages);
    }



}
