/*
 * Replacement for the download manager of package com.golshadi.majid, which no registry serves:
 * the state of one download task.
 */
package com.golshadi.majid.report;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportStructure {
    public int id;
    public String name;
    public String url;
    /**
     * Path of the task's file.
     */
    public String saveAddress;
    public String state;
    public long fileSize;
    public long downloadLength;
    public double percent;

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id)
                    .put("name", name)
                    .put("url", url)
                    .put("saveAddress", saveAddress)
                    .put("state", state)
                    .put("fileSize", fileSize)
                    .put("downloadLength", downloadLength)
                    .put("percent", percent);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
