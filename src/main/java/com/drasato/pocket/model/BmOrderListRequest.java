/*
 * Paged order list query; the state, page and page size are all strings.
 */
package com.drasato.pocket.model;

public class BmOrderListRequest {
    public String accessToken;
    public String orderState;// 订单状态
    public String currentPage;// 当前页
    public String pageSize;// 每页显示个数
}
