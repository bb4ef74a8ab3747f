/*
 * Holds an id, a title and an image resource id. The constructor takes the title before the image
 * id, the reverse of the field order.
 */
package com.nornedex.infomation.infolist.bean;

public class ShareEntity {
    public int id;
    public int share_img_id;
    public String share_title;

    public ShareEntity(int id, String shareTitle, int shareImgId){
        this.id = id;
        this.share_img_id = shareImgId;
        this.share_title = shareTitle;
    }
}
