/*
 * Event carrying a WeChat SendAuth authorization response in its public field.
 */
package com.drasato.pocket.event;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WeiXinResultEvent extends BaseEvent{
    public SendAuth.Resp resp;
    public WeiXinResultEvent(SendAuth.Resp resp){
        this.resp = resp;
    }

}
