// Stand-in for the Weibo SDK's ImageObject (com.sina.weibo.sdk.api): a shared image (its thumbnail).
package com.sina.weibo.sdk.api;

public class ImageObject extends BaseMediaObject {
}
