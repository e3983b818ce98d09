/*
 * Parses queued command strings on the dispatcher's thread and routes each one by its "command"
 * id. It first builds an extras map from the bundle and the JSON header fields, then sends a
 * generic acknowledgement and records a receive event. Only then does it call the matching
 * CommandDispatcher method. Any exception in parsing or handling is caught and printed, so one bad
 * command does not stop later messages.
 */
package com.taobao.tao.log;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

class CommandMessageHandler extends Handler {
    /**
     * The dispatcher whose instance methods handle most commands; the upload command is called
     * statically instead.
     */
    final CommandDispatcher owner;

    CommandMessageHandler(CommandDispatcher owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }


    @Override
    public void handleMessage(Message msg) {
        try {
            Bundle bundle = msg.getData();
            String result = bundle.getString("result", null);
            String userId = bundle.getString("userId",null);
            // Bundle.getString returns the default when the key is absent or mapped to null, so a
            // null serviceId from postResult becomes "mtop".
            String serviceId = bundle.getString("serviceId", "mtop");
            if(result == null){
                return;
            }
            JSONObject json = JSON.parseObject(result);
            if(json == null){
                return;
            }
            int serialNumber = json.getIntValue("serialNumber");
            int taskID = json.getIntValue("taskId");
            // "command" is unboxed to int, so a missing id throws here. It is caught below, before
            // any acknowledgement is sent.
            int commandID = json.getInteger("command");
            String session = json.getString("session");
            Map<String,String> extras = new HashMap<String, String>();
            extras.put("userId",userId);
            extras.put("serviceId",serviceId);
            extras.put("serialNumber",""+serialNumber);
            extras.put("taskId",""+taskID);
            extras.put("session",session);
            //不管什么类型的命令，都要回传响应
            CommandResponder.respond(65525,"","0",extras,true,null);
            LogMonitor.recordEvent("tlog_monitor_module","tlog_command_receiver","commandID : "+commandID);

            switch (commandID) {
                case 1://云控命令
                    CommandDispatcher.handleUploadCommand(json,extras);
                    break;
                case 9://流程打印
                    owner.handlePrefixTrace(json,extras);
                    break;
                case 65533://命令列表
                    owner.handleCommandList(json,extras);
                    break;
                case 11: //云控策略
                    owner.handleStrategy(json,extras);
                    break;
                case 65526://外部服务命令
                    owner.handleServiceCommand(json,extras);
                    break;
                case 13:
                    owner.handleEmpty(json,extras);
                    break;
                case 65530://刷新日志文件
                    owner.handleFlush(json,extras);
                    break;
                case 3://日志开关（多进程）
                {
                    // Command 3 is first broadcast as an Intent carrying the full JSON, so other
                    // processes can apply the same switch. It is then handled in this process.
                    Intent intent = new Intent("tlog_multi_process_message");
                    Bundle b = new Bundle();
                    b.putInt("command",3);
                    b.putString("data",json.toJSONString());
                    intent.putExtras(b);
                    TLogConfig.getContext().sendBroadcast(intent);
                }
                    owner.handleRecordingCommand(json,extras);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
