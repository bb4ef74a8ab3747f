/*
 * Serializable image record: a url plus nested info and large-size records. All three are created
 * eagerly and strings start as empty, so a fresh bean has no null children. The nested classes are
 * inner, not static, so each instance keeps a reference to its enclosing bean, and serializing it
 * also writes that bean.
 */
package com.nornedex.infomation.infolist.bean;

import java.io.Serializable;

public class ImageBean implements Serializable{
    public String url = "";
    public ImageInfoBean info = new ImageInfoBean();
    public ImageLargeInfoBean large = new ImageLargeInfoBean();

    public class ImageInfoBean implements Serializable{
        public String mime = "";
        public int bits;
        public int width;
        public int height;
    }

    public class ImageLargeInfoBean implements Serializable{
        public String size = "";
        public String url = "";
        public ImageLargeInfoGeoBean geo = new ImageLargeInfoGeoBean();

        public class ImageLargeInfoGeoBean implements Serializable{
            public int width;
            public int height;
            public String croped;
        }
    }
}
