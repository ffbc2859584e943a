/*
 * Describes one article item with ids, titles, image, dates, author, source and links; isSelected
 * and isNullMore are flags held alongside the fetched fields.
 */
package com.drasato.pocket.model;

public class TouTiaoItemBean {
	public String aid;
	public String typeid;
	public String title;
	public String stitle;
	public String litpic;
	public String pubdate;
	public String writer;
	public String source;
	public String text_custom;
	public String redirecturl;
	public String id;
	public String url;
	public String description;
	public String date;
	public String createTime;
	public boolean isSelected;
	public boolean isNullMore;

}
