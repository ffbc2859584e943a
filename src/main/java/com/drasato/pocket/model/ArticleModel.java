/*
 * Flat record of one article, with every field kept as a string, including the publish date, body
 * text, cover picture and redirect address.
 */
package com.drasato.pocket.model;

public class ArticleModel {
	public String aid;
	public String typeid;
	public String title;
	public String source;
	public String writer;
	public String pubdate;
	public String description;
	public String text_custom;
	public String weight;
	public String keywords;
	public String body;
	public String litpic;
	public String redirecturl;
}
