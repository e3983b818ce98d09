package com.taobao.tao.log.query;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class TaskStatusInfo$Strategy implements IMTOPDataObject {

    public int queryFrequency;

    public int executeTimes;

    public String security;

    public Object extension;

    public TaskStatusInfo$TraceMode type;

    public long returnTime;

    public long endTime;

    /**
     * Returns null if reading fails, including when a numeric field is missing. type and
     * extension are never set here.
     */
    public static TaskStatusInfo$Strategy makeStrategy(JSONObject jsonObject) {
        TaskStatusInfo$Strategy infoStrategy = null;
        try {
            infoStrategy = new TaskStatusInfo$Strategy();
            infoStrategy.returnTime = jsonObject.getLong("returnTime");
            // endTime is an absolute time in ms, returnTime seconds from now. For example,
            // returnTime 30 gives now + 30000.
            infoStrategy.endTime = System.currentTimeMillis() + infoStrategy.returnTime * 1000;
            infoStrategy.executeTimes = jsonObject.getInteger("executeTimes");
            infoStrategy.queryFrequency = jsonObject.getInteger("queryFrequency");
            infoStrategy.security = jsonObject.getString("security");
        } catch (Exception ex) {
            ex.printStackTrace();
            infoStrategy = null;
        }
        return infoStrategy;
    }

}
