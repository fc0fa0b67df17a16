package com.mellabex.pump.chat;

/**
 * 消息常量. ShopMsgActivity implements it; it declares its constants itself, so this holds none.
 */
public interface MsgConst {
}
