/*
 * One message, with string fields for id, title, content, link and userIds, and ints for send type
 * and type.
 */
package com.drasato.pocket.model;

public class MessageItemBean {
   public String id;
   public String title;
   public String content;
   public String link;
   public String createTime;
   public String userIds;
   public int sendType;
   public String creatorId;
   public int type;
}
