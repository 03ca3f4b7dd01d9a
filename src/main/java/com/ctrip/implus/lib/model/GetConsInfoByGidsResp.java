package com.ctrip.implus.lib.model;

import java.util.List;

/**
 * Reply of getConversationInfoByGidList: one detail per group id, null when none was sent.
 */
public class GetConsInfoByGidsResp {
    private List<GetConsInfoByGidsRespDetail> details;

    public List<GetConsInfoByGidsRespDetail> getDetails() {
        return details;
    }

    public void setDetails(List<GetConsInfoByGidsRespDetail> details) {
        this.details = details;
    }
}
