/*
 * Request naming one order by orderId, sent with an access token.
 */
package com.drasato.pocket.model;

public class BmOrderDetailRequest {
    public String orderId;
    public String accessToken;
}
