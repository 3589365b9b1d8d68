/*
 * Holds one page of agent results, a list of AgentBean entries plus the total page count, both
 * stored and returned through plain accessors with no checks.
 */
package com.torlanex.android.maoyaozhibo.model;

import java.util.List;

public class AgentResultBean {

    private int totalPageCount;
    private List<AgentBean> value;

    public int getTotalPageCount() {
        return totalPageCount;
    }

    public void setTotalPageCount(int totalPageCount) {
        this.totalPageCount = totalPageCount;
    }

    public List<AgentBean> getValue() {
        return value;
    }

    public void setValue(List<AgentBean> value) {
        this.value = value;
    }
}
