/*
 * Response with a result flag, banner and item lists, and a nested instance of itself under
 * dataList.
 */
package com.drasato.pocket.model;

import java.util.List;

public class InformationDataModel {
	public InformationDataModel dataList;
	public List<BannerBean> cmsBanner;
	public List<TouTiaoItemBean> cmsToutiao;
	public List<TouTiaoItemBean> starTeacher;
	public boolean result;
}
