/*
 * Adds QQ share fields to the common share payload: a share type, app name, title, target link,
 * summary, one or several image addresses, a local image and an audio address.
 */
package com.jalmelio.account.oauth.pojo;

import java.util.ArrayList;

public class QQSharePOJO extends SharePOJO {
    
	// 分享类型
	public  int extraInt = 2;
	 // 多张图片
	public ArrayList<String> imageUrls;
	public int shareType;
	public String appName;
    
     public String title;
    
    public String targetUrl;
    public String summary;
    public String imageUrl;
    public String localImageUrl;
    public String audioUrl;//音频地址
    
}
