/*
 * Response holding a boolean result and a list of TouTiaoItemBean.
 */
package com.drasato.pocket.model;

import java.util.List;

public class FamousTeaListModel {

	public List<TouTiaoItemBean> dataList;
	public boolean result;

}
