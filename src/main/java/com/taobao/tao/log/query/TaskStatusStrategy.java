/*
 * Holds a log query task's schedule and security string read from JSON, with returnTime turned
 * into an absolute endTime at parse time. makeStrategy fills the fields, and any exception during
 * the read gives the caller null rather than a partly filled object.
 */
package com.taobao.tao.log.query;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class TaskStatusStrategy implements IMTOPDataObject {

    public int queryFrequency;

    public int executeTimes;

    public String security;

    public Object extension;

    public TraceMode type;

    public long returnTime;

    public long endTime;

    /**
     * Returns null if reading fails, including when a numeric field is missing. type and
     * extension are never set here.
     */
    public static TaskStatusStrategy makeStrategy(JSONObject jsonObject) {
        TaskStatusStrategy strategy = null;
        try {
            strategy = new TaskStatusStrategy();
            strategy.returnTime = jsonObject.getLong("returnTime");
            // endTime is an absolute time in ms, returnTime seconds from now. For example,
            // returnTime 30 gives now + 30000.
            strategy.endTime = System.currentTimeMillis() + strategy.returnTime * 1000;
            strategy.executeTimes = jsonObject.getInteger("executeTimes");
            strategy.queryFrequency = jsonObject.getInteger("queryFrequency");
            strategy.security = jsonObject.getString("security");
        } catch (Exception ex) {
            ex.printStackTrace();
            // Drops the partly filled object, so callers never see fields from a failed read.
            strategy = null;
        }
        return strategy;
    }

}
