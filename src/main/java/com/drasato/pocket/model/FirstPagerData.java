/*
 * Gathers the home page sections: several banner lists, two TouTiaoItemBean lists, a category list
 * and a play list, each in a private field with a getter and setter.
 */
package com.drasato.pocket.model;

import java.util.List;

/**
 * 新视图首页返回的总的数据
 */
public class FirstPagerData {

	/**
	 * Seven fields use List<BannerBean>, so the type alone does not tell the sections apart; only
	 * the field used does.
	 */
	private List<BannerBean> smallBanner;
	private List<BannerBean> top;
	private List<BannerBean> youxuan;
	private List<BannerBean> youhui;
	private List<BannerBean> middle;
	private List<BannerBean> bottom;// 课程的banner
	/**
	 * touTiao and teacherTopic both hold TouTiaoItemBean lists.
	 */
	private List<TouTiaoItemBean> touTiao;// 头条和老师
	private List<TouTiaoItemBean> teacherTopic;
	private List<SouKeCategoryBean> soukeCategory;// 收课名师
	private List<PlayListItemBean> live;// 公开课 直播课 资料下载
	private List<BannerBean> tese;      //特色课程

	/**
	 * Getters return the stored list itself, not a copy, so changes made through it show in this
	 * object; a list that was never set comes back null.
	 */
	public List<BannerBean> getSmallBanner() {
		return smallBanner;
	}

	/**
	 * Setters keep the passed list reference without a null check, so later changes to that list
	 * show here.
	 */
	public void setSmallBanner(List<BannerBean> smallBanner) {
		this.smallBanner = smallBanner;
	}

	public List<TouTiaoItemBean> getTouTiao() {
		return touTiao;
	}

	public void setTouTiao(List<TouTiaoItemBean> touTiao) {
		this.touTiao = touTiao;
	}

	public List<TouTiaoItemBean> getTeacherTopic() {
		return teacherTopic;
	}

	public void setTeacherTopic(List<TouTiaoItemBean> teacherTopic) {
		this.teacherTopic = teacherTopic;
	}

	public void setSoukeCategory(List<SouKeCategoryBean> soukeCategory) {
		this.soukeCategory = soukeCategory;
	}

	public List<SouKeCategoryBean> getSoukeCategory() {
		return soukeCategory;
	}

	public void setLive(List<PlayListItemBean> live) {
		this.live = live;
	}

	public List<PlayListItemBean> getLive() {
		return live;
	}

	public void setTese(List<BannerBean> tese) {
		this.tese = tese;
	}

	public List<BannerBean> getTese() {
		return tese;
	}

	public void setBottom(List<BannerBean> bottom) {
		this.bottom = bottom;
	}

	public List<BannerBean> getBottom() {
		return bottom;
	}

	public void setYouhui(List<BannerBean> youhui) {
		this.youhui = youhui;
	}

	public List<BannerBean> getYouhui() {
		return youhui;
	}

	public void setYouxuan(List<BannerBean> youxuan) {
		this.youxuan = youxuan;
	}

	public List<BannerBean> getYouxuan() {
		return youxuan;
	}

	public void setMiddle(List<BannerBean> middle) {
		this.middle = middle;
	}

	public List<BannerBean> getMiddle() {
		return middle;
	}

	public void setTop(List<BannerBean> top) {
		this.top = top;
	}

	public List<BannerBean> getTop() {
		return top;
	}
}
