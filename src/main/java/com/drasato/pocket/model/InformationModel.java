/*
 * Serializable channel record whose dataList holds more records of the same type, so entries can
 * nest.
 */
package com.drasato.pocket.model;

import java.io.Serializable;
import java.util.List;

public class InformationModel implements Serializable {
   public String id;
   public String channelId;
   public String channelName;
   public String sortIndex;
   public String createTime;
   public List<InformationModel> dataList;
   public String positionId;
}
