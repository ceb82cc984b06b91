/*
 * Holds report-sending options in package-private fields, with one setter each. toString
 * serializes with Gson and falls back to the default form if that throws.
 */
package com.selrelia.android.tty.report;

import com.google.gson.Gson;

public class PostBeSetting {

    String requestUrl;
    /**
     * These defaults hold until a setter changes them; requestUrl and checkValueBlocks stay null
     * unless set.
     */
    int maxWaitCount = 66;
    int packageCount = 88;
    String checkValueKey = "";
    String[] checkValueBlocks;

    public void setRequestUrl(String url) {
        this.requestUrl = url;
    }

    public void setPackageCount(int packageCount) {
        this.packageCount = packageCount;
    }

    @SuppressWarnings("unused")
    public void setCheckValueBlocks(String[] blocks) {
        this.checkValueBlocks = blocks;
    }

    public void setCheckValueKey(String key) {
        this.checkValueKey = key;
    }

    public void setMaxWaitCount(int maxWaitCount) {
        this.maxWaitCount = maxWaitCount;
    }

    @SuppressWarnings("unused")
    public PostBeSetting() {
    }

    @Override
    public String toString() {
        String result;
        try {
            result = getClass().getSimpleName() + ": " + new Gson().toJson(this);
        } catch (Exception e) {
            result = super.toString();
        }

        return result;
    }
}
