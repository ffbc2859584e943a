/*
 * Response holding a result flag, a message and a list of MessageItemBean.
 */
package com.drasato.pocket.model;

import java.util.List;

public class MessListBean {
   public List<MessageItemBean> dataList;
   public boolean result;
   public String message;
}
