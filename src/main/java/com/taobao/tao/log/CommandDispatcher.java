/*
 * Takes remote command JSON strings through postResult and queues them onto one background
 * HandlerThread, where CommandMessageHandler parses each one and routes it to the handle methods
 * here. Each handler reads the command's "data" object and carries it out: it gathers and uploads
 * log files, switches logging and persists the settings, starts a trace session, sets the upload
 * strategy, flushes logs, or hands off to a registered executor. The outcome goes back through
 * CommandResponder as a command code plus a status string: "0" for success, "2" for bad or missing
 * parameters, and "3" when no files match. The singleton and its thread are created together on
 * first use. Every handler runs on that single thread, so commands are processed one at a time, in
 * the order they were posted.
 */
package com.taobao.tao.log;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.log.assist.AssistLogWriter;
import com.taobao.tao.log.trace.TraceSession;
import com.taobao.tao.log.upload.LogManager;
import com.taobao.tao.log.upload.UploadConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 负责所有remote命令的解析
 */
public class CommandDispatcher {

    /**
     * Created and started once, in initThread, when the singleton is first built; its looper
     * drives the handler below.
     */
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Lazily created singleton; it is only ever reached through getInstance.
     */
    private static CommandDispatcher instance;

    private CommandDispatcher(){}

    /**
     * Builds the instance and starts its thread on first call. The method has no lock of its own;
     * postResult calls it while holding the class lock.
     */
    protected static CommandDispatcher getInstance(){
        if(instance == null){
            instance = new CommandDispatcher();
            instance.initThread();
        }
        return instance;
    }


    private void initThread(){
        // Runs at the lowest thread priority, so command parsing stays out of the way of the app's
        // other work.
        handlerThread = new HandlerThread("tlog-command-pareser",Process.THREAD_PRIORITY_LOWEST);
        handlerThread.start();
        // The handler is bound to this thread's looper, so every handleMessage call and every
        // handler method it reaches runs on this one thread.
        handler = new CommandMessageHandler(this,handlerThread.getLooper());
    }


    /**
     * Empty or null results are dropped here. userId and serviceId may be null; the handler turns
     * a null serviceId into "mtop" when it reads the bundle.
     */
    public static synchronized  void postResult(String result,String userId, String serviceId){
        if(TextUtils.isEmpty(result))return;
        Message msg = Message.obtain();
        Bundle data = new Bundle();
        data.putString("result",result);
        data.putString("userId",userId);
        data.putString("serviceId",serviceId);
        msg.setData(data);
        getInstance().handler.sendMessage(msg);
    }


    /**
     * Static, unlike the other handlers. Each entry in the "data" array adds files to the shared
     * LogManager from the default log dir, the external data dir, the assist dir and an optional
     * explicit path. A single upload then covers everything collected across all entries.
     */
    static void handleUploadCommand(JSONObject json, Map<String,String> extras){
        if(json ==null)return;
        JSONArray array = json.getJSONArray("data");
        if(array == null)return;
        //执行命令
        LogManager manager = LogManager.getInstance(TLogConfig.getContext());
        // The command's extras are handed to the manager before any files are added.
        manager.setConfig(extras);
        for (int i = 0; i < array.size(); i++) {
            JSONObject object = array.getJSONObject(i);
            String module = object.getString("fileName");
            int day = object.getIntValue("numberOfDay");
            // "network" defaults to false when absent. setNetwork is called once per entry, after
            // that entry's files are added.
            boolean usingNetwork = object.containsKey("network") ? object.getBoolean("network"):false;
            String singleFile = object.containsKey("filePath") ? object.getString("filePath") : null;

            String daysStr = object.getString("day");
            String[] days = null;
            if(!TextUtils.isEmpty(daysStr)){
                // "day" is a comma-separated list, e.g. "a,b" becomes ["a","b"]. It is passed to
                // the finders alongside numberOfDay and is the only filter used for the assist
                // directory.
                days = daysStr.split(",");
            }
            // An entry is invalid when fileName is empty, or when it has neither a positive
            // numberOfDay nor a day list. With numberOfDay 0 and day "" the response is "2"; with
            // numberOfDay 2 it is "0".
            if(TextUtils.isEmpty(module) || (day < 1 && TextUtils.isEmpty(daysStr))){
                CommandResponder.respond(2,"the params are wrong!","2",extras,false,null);
            }else{
                CommandResponder.respond(2,"","0",extras,true,null);
            }
            //在默认目录查找文件
            List<String> logFiles = TLogFileUtils.findLogFilesInDir(module,day,days);
            if(logFiles != null && logFiles.size() > 0){
                manager.addFiles(logFiles);
            }

            //在扩展数据目录查找文件
            logFiles = TLogFileUtils.findLogFilesInExternal(module,day,days);
            if(logFiles != null && logFiles.size() > 0){
                manager.addFiles(logFiles);
            }
            //查找辅助日志文件
            String path = TLogConfig.getAssistDataDir();
            logFiles = TLogFileUtils.findLogFilesAt(path,days);
            if(logFiles != null && logFiles.size() > 0){
                // The assist writer is flushed before its files are queued, so buffered assist
                // entries are written into those files before they are uploaded.
                AssistLogWriter.getInstance().flush();
                manager.addFiles(logFiles);
            }
            //添加指定文件
            if(!TextUtils.isEmpty(singleFile)){
                manager.addFile(singleFile);
            }
            manager.setNetwork(usingNetwork);
        }


        LogFacade.iMulti("TLog.TLogCommandPareser","There is ",Integer.toString(manager.getFileCount())," files match condition to upload!");
        // When nothing matched, it responds "3" and returns without calling upload or recording
        // the monitor event.
        if(manager.getFileCount() == 0){
            CommandResponder.respond(2,"there are not files matching the condition","3",extras,false,null);
            LogFacade.i("TLog.TLogCommandPareser","There is not log files to upload");
            return;
        }
        JSONObject object = new JSONObject();
        object.put("content","There are "+manager.getFileCount() + " files to upload!");
        // 65534 acknowledges the upload and carries the file count in "content", sent just before
        // upload starts.
        CommandResponder.respond(65534, "", "0", extras, true, object);
        manager.upload();

        LogMonitor.recordEvent("tlog_monitor_module","tlog_command_execute","commandID : 1");
    }



    /**
     * Turns recording on or off, or wipes the logs, on the current logger. It stores the same
     * values in default SharedPreferences under the tlog_* keys.
     */
    final void handleRecordingCommand(final JSONObject json, final Map<String,String> extras){
        LogFacade.i("TestCostTime", "StartRecording Command is : " + json.toString());
        JSONObject object = json.getJSONObject("data");
        if(object!=null){

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TLogConfig.getContext());
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // Both flags are unboxed to boolean, so "tlog_destroy" and "tlog_switch" must be
            // present. If one is missing, the call throws, and the exception ends up in the
            // message handler's catch with no response sent.
            boolean destroy = object.getBoolean("tlog_destroy");
            boolean enabled = object.getBoolean("tlog_switch");
            String level = object.getString("tlog_level");
            String modules = object.getString("tlog_module");
            Integer seconds = object.getInteger("tlog_endtime");
            Encryptor logger = TLogConfig.getLogger();
            // Without a logger it returns before any preference change is applied, and sends no
            // response.
            if(logger == null){
                return;
            }

            // Destroy wins over every other field. Logs are cleared, internal logging is enabled,
            // external logging is disabled, and tlog_switch is stored as false.
            if(destroy){
                //清空日志
                TLogConfig.clearLogs();
                logger.setInternalEnabled(true);
                logger.setExternalEnabled(false);
                editor.putBoolean("tlog_switch", false);
                editor.apply();
                CommandResponder.respond(4,"","0",extras,true,null);
                return;
            }

            // Outside destroy, internal logging is always turned off and external logging follows
            // tlog_switch.
            logger.setInternalEnabled(false);
            logger.setExternalEnabled(enabled);
            editor.putBoolean("tlog_switch" ,  enabled);

            if(!TextUtils.isEmpty(level)){
                //云控中动态修改日志级别
                logger.setLevel(level);
                editor.putString("tlog_level" , level);
            }else{
                // When no level is sent, the logger keeps its current level, but "ERROR" is what
                // gets stored.
                editor.putString("tlog_level" , "ERROR");
            }
            if(!TextUtils.isEmpty(modules)){
                //设置各个模块的级别
                logger.setModules(TLogFileUtils.parseLevelConfig(modules));
                editor.putString("tlog_module",modules);
            }else{
                // Empty modules leave the logger's module config as it is and store an empty
                // string.
                editor.putString("tlog_module","");
            }
            if(seconds != null){
                // Example: seconds 3600 gives now + 3,600,000 ms, which is under the 86,400,000 ms
                // one-day cap.
                long newEndTime = System.currentTimeMillis() + seconds * 1000;
                long oneDayLater = System.currentTimeMillis() + 24 * 60 * 60 * 1000;

                // Three cases. A future end time within a day is used as is. Anything at or past
                // one day is clamped to now + 86,400,000 ms, e.g. seconds 100000 gives 100,000,000
                // ms. Zero or a negative value sets the end time to the current time.
                if(newEndTime > System.currentTimeMillis() && newEndTime < oneDayLater){
                    logger.setEndTime(newEndTime);
                    editor.putLong("tlog_endtime",newEndTime);
                }else if(newEndTime >= oneDayLater){
                    logger.setEndTime(oneDayLater);
                    editor.putLong("tlog_endtime",oneDayLater);
                } else{
                    logger.setEndTime(System.currentTimeMillis());
                    editor.putLong("tlog_endtime",System.currentTimeMillis());
                }
            }else {
                // With no tlog_endtime, recording ends one day from now.
                long oneDayLater = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
                logger.setEndTime(oneDayLater);
                editor.putLong("tlog_endtime",oneDayLater);
            }
            // Stores the app version next to the settings.
            editor.putString("tlog_version",TLogFileUtils.getAppVersion(TLogConfig.getContext()));
            editor.apply();
            JSONObject content = new JSONObject();
            content.put("tlog_module",logger.describe(null));
            CommandResponder.respond(4, "", "0", extras, true, object);
            LogMonitor.recordEvent("tlog_monitor_module","tlog_command_execute","commandID : 3");
        }else{
            CommandResponder.respond(4,"the param is null!","2",extras,false,null);
        }
    }

    /**
     * Unpacks a batch of commands and re-posts each one through postResult. They go onto the same
     * queue, so they run after this message finishes, each with its own acknowledgement.
     */
    final void handleCommandList(JSONObject json,final Map<String,String> extras){
        try {
            if(json != null){
                JSONObject jsonObject = json.getJSONObject("data");
                String commandIDs = jsonObject.getString("orderBy");
                JSONArray list = jsonObject.getJSONArray("commands");
                String[] splits = null;
                if(!TextUtils.isEmpty(commandIDs)){
                    splits = commandIDs.split(",");
                }

                // The ordered path needs a non-empty "orderBy" with exactly as many ids as there
                // are commands. If the counts differ, nothing is posted, but the batch is still
                // reported as successful.
                if(list != null && list.size() > 0 && splits!= null && splits.length > 0 && list.size() == splits.length){
                    for (int i = 0; i < splits.length; i++) {
                        String id = splits[i];
                        for (int j = 0; j < list.size(); j++) {
                            JSONObject cmd = list.getJSONObject(j);
                            String serialNumber = cmd.getString("serialNumber");
                            // Ids match serialNumber by string equality; an id with no matching
                            // command is simply skipped. For example, "3,1" posts serial 3 first,
                            // then serial 1.
                            if(id.equals(serialNumber)){
                                // Re-posted commands get a null userId and keep this batch's
                                // serviceId.
                                postResult(cmd.toString(),null,extras.get("serviceId"));
                                break;
                            }
                        }
                    }
                }else if(splits == null || splits.length == 0){
                    if(list != null){
                        for (int i = 0; i < list.size(); i++) {
                            // Without "orderBy", commands are posted in array order with serviceId
                            // "mtop".
                            postResult(list.get(i).toString(),null,"mtop");
                        }
                    }
                }

                JSONObject object = new JSONObject();
                object.put("content", "命令解释执行成功");
                CommandResponder.respond(65534, "", "0", extras, true, object);
                LogMonitor.recordEvent("tlog_monitor_module","tlog_command_execute","commandID : 65533");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        CommandResponder.respond(65534,"","2",extras,false,null);
    }


    final void handlePrefixTrace(JSONObject json,final Map<String,String> extras){
        try {
            if(json != null){
                JSONObject jsonObject = json.getJSONObject("data");
                String prefix = jsonObject.getString("prefix");
                // getLong is unboxed to long, so a missing timestamp throws; the exception is
                // caught here and the response is "2".
                long timestamp = jsonObject.getLong("timestamp");
                String traceModules = jsonObject.getString("traceModules");
                // Starts the trace session with the given prefix and timestamp.
                TraceSession.getInstance().initialize(prefix,timestamp);
                CommandResponder.respond(10,"","0",extras,true,null);
                LogMonitor.recordEvent("tlog_monitor_module","tlog_command_execute","commandID : 9");
                return;
            }
        } catch (Exception e) {}
        CommandResponder.respond(10,"","2",extras,false,null);
    }


    /**
     * Sets the real-time upload strategy when model is "realtime", and resets the upload config
     * for any other model.
     */
    final void handleStrategy(JSONObject json,final Map<String,String> extras){
        try{
            if(json != null){
                JSONObject data = json.getJSONObject("data");
                UploadConfig uploadConfig = UploadConfig.getInstance();
                // Extras are stored before the model check, so they are set even when the config
                // is reset.
                uploadConfig.setExtras(extras); //存入云控指定的extras参数

                String model = data.getString("model");
                // For any other model, or none at all, the config is reset and the method returns
                // without a response.
                if(model != null && model.equals("realtime")){
                    JSONObject config = data.getJSONObject("strategy");
                    if(config != null && config.size() > 0){
                        Map<String,Integer> params = new HashMap<String,Integer>(config.size());
                        // Missing thresholds are passed to applyConfig as -1.
                        params.put("interval",config.getInteger("interval") != null ? config.getInteger("interval") : -1);
                        params.put("logNum",config.getInteger("logNum") != null ? config.getInteger("logNum") : -1);
                        params.put("logSize",config.getInteger("logSize") != null ? config.getInteger("logSize") : -1);
                        JSONArray array = config.getJSONArray("network");
                        String[] networkTypes = null;
                        if(array != null){
                            networkTypes = new String[array.size()];
                            for (int i = 0; i < array.size(); i++) {
                                networkTypes[i] = array.getString(i);
                            }
                        }
                        // retryTimes is unboxed, so it must be present. If it is missing, the call
                        // throws before any setter below runs, and the response is "2".
                        int retryTimes = config.getInteger("retryTimes");
                        uploadConfig.setDurationSeconds(config.getLong("duration"));
                        uploadConfig.setNetworkTypes(networkTypes);
                        uploadConfig.applyConfig(params);
                        uploadConfig.setRetryLimit(retryTimes);
                        // The window starts only after duration, network types, thresholds and
                        // retry limit are all set.
                        uploadConfig.startWindow();
                    }
                    CommandResponder.respond(12,"","0",extras,true,null);
                    LogMonitor.recordEvent("tlog_monitor_module","tlog_command_execute","commandID : 11");
                }else{
                    uploadConfig.reset();
                }
                return;
            }
        }catch (Exception e){
        }
        CommandResponder.respond(12,"","2",extras,false,null);
    }

    /**
     * Command 13 is acknowledged by the handler but does nothing here.
     */
    final void handleEmpty(JSONObject json, final Map<String,String> extras){

    }


    /**
     * Flushes buffered logs. It sends no response, and any exception is swallowed.
     */
    final void handleFlush(JSONObject json,final Map<String,String> extras){
        try {
            LogFlusher.getInstance().flush();
        } catch (Exception e) {

        }
    }



    /**
     * Delegates to the executor registered under "serviceName". Success needs an executor to be
     * found and to return true. A missing "data" or "commandID" counts as failure, and the monitor
     * event is recorded either way.
     */
    final void handleServiceCommand(JSONObject json,final Map<String, String> extras){
        boolean success = false;
        if(json != null){
            try {
                JSONObject data = json.getJSONObject("data");
                String serviceName = data.getString("serviceName");
                int cmd = data.getInteger("commandID");
                CommandExecutor executor = TLogConfig.getExecutorByName(serviceName);
                if(executor != null){
                    success = executor.execute(serviceName,cmd,data,extras);
                }
            } catch (Exception e) {

            }

        }
        if(success){
            CommandResponder.respond(65527,"","0",extras,true,null);
        }else{
            CommandResponder.respond(65527,"","2",extras,false,null);
        }
        LogMonitor.recordEvent("tlog_monitor_module","tlog_command_execute","commandID : 65526");
    }

}
