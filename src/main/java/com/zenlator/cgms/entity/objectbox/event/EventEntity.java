package com.zenlator.cgms.entity.objectbox.event;

import android.content.res.Resources;

import java.util.Date;

/**
 * A record shown in the history list and on the chart, and synced with the server: idx is the local
 * key, recordIndex the server's index, authorizationId the owning user.
 */
public interface EventEntity {
    Long getIdx();

    void setIdx(Long idx);

    Long getRecordIndex();

    void setRecordIndex(Long recordIndex);

    String getAuthorizationId();

    void setAuthorizationId(String authorizationId);

    Date getTime();

    void setTime(Date time);

    String getEventDescription(Resources res);

    String getValueDescription(Resources res);
}
