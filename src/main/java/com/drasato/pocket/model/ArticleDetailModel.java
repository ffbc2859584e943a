/*
 * Response holder with a result flag, a message, a raw data string, an article list, and a nested
 * instance of the same type under dataList.
 */
package com.drasato.pocket.model;

import java.util.List;

public class ArticleDetailModel {
	public String data;
	public boolean result;
	public String message;
	public List<ArticleModel> article;
	public ArticleDetailModel dataList;
}
