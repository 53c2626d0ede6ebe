package com.lorvelix.network.http.data.result;

import com.lorvelix.entity.Moment;
import java.io.Serializable;

/**
 * A comment on a moment, sent as a chat message.
 */
public class MomentMsgComment implements Serializable {
    public String comment;
    public Moment moment;
    public String thumbPath;
}
