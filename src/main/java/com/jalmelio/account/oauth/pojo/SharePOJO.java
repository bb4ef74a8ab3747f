/*
 * Carries a share's content and lets Android pass it between components as a Parcelable: title,
 * category id, description, square and rectangular icon addresses, file, link, collect flag, share
 * type and report type. The fields are package-private and are filled through the full constructor
 * or the setters. getSharePre rewrites the square icon address when it is read. writeToParcel and
 * the Parcel constructor must list the fields in the same order, because a parcel is read back by
 * position.
 */
package com.jalmelio.account.oauth.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class SharePOJO implements Parcelable {
    String shareTitle,shareCateid;
    String shareDes;//分享描述
    String sharePre;//分享图标  正方型
    String sharePre_wx;//分享图标  长方型 
    String shareFile;//分享文件
    String shareUrl;//分享链接
    String collect;//记录是否收藏
    String shareType,reportType;

    public SharePOJO(){
    }
    /**
     * Sets every field except shareType and reportType, which stay null until their setters are
     * called.
     */
    public SharePOJO(String shareTitle,String shareCateid,String shareDes,String sharePre,String sharePre_wx,String shareFile,String shareUrl,String collect){
    	   this.shareTitle = shareTitle;
    	   this.shareCateid = shareCateid;
    	   this.shareDes = shareDes;
    	   this.sharePre = sharePre;
    	   this.sharePre_wx = sharePre_wx;
    	   this.shareFile = shareFile;
    	   this.shareUrl = shareUrl;
    	   this.collect = collect;
    }
    public String getCollect() {
		return collect;
	}

	public void setCollect(String collect) {
		this.collect = collect;
	}


    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }


    public String getShareDes() {
        return shareDes;
    }

    public void setShareDes(String shareDes) {
        this.shareDes = shareDes;
    }

    
	public String getShareType() {
		return shareType;
	}

	public void setShareType(String shareType) {
		this.shareType = shareType;
	}

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	// 将图标地址最后一段的短尺寸标记替换为 150_150
	public String getSharePre() {
		if(sharePre!=null){
			String[] prearr=sharePre.split("/");
			if(prearr.length>3){
				if(prearr[prearr.length-1]!=null && prearr[prearr.length-1].length()>0 && prearr[prearr.length-1].length()<10){
					// Only the final segment is replaced; earlier parts of the URL stay as they are.
					int lastIdx=sharePre.lastIndexOf(prearr[prearr.length-1]);
					// The result is stored back into the field, so the rewrite is kept after the
					// first call. A later call sees "150_150" and writes the same value again.
					sharePre=sharePre.substring(0, lastIdx)+"150_150"+sharePre.substring(lastIdx+prearr[prearr.length-1].length());
				}
			}
		}
		return sharePre;
	}

	public void setSharePre(String sharePre) {
		this.sharePre = sharePre;
	}
	
	public String getSharePre_wx() {
		return sharePre_wx;
	}
	
	public void setSharePre_wx(String sharePre_wx) {
		this.sharePre_wx = sharePre_wx;
	}

    public String getShareFile() {
        return shareFile;
    }

    public void setShareFile(String shareFile) {
      this.shareFile = shareFile;
    }



    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
    

    public String getShareCateid() {
		return shareCateid;
	}
	public void setShareCateid(String shareCateid) {
		this.shareCateid = shareCateid;
	}
	@Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(shareTitle);
        out.writeString(shareDes);
        // Writes the field as it is now, which is the rewritten address only if getSharePre has
        // already been called.
        out.writeString(sharePre);
        out.writeString(sharePre_wx);
        out.writeString(shareFile);
        out.writeString(shareUrl);
        out.writeString(shareCateid);
        out.writeString(collect);
        out.writeString(shareType);
        out.writeString(reportType);
    }
    
    public static final Parcelable.Creator<SharePOJO> CREATOR = new Parcelable.Creator<SharePOJO>() {
        public SharePOJO createFromParcel(Parcel in) {
            return new SharePOJO(in);
        }

        public SharePOJO[] newArray(int size) {
            return new SharePOJO[size];
        }
    };
    
    /**
     * Must read back in exactly the order writeToParcel wrote; changing either list alone would
     * put values into the wrong fields.
     */
    protected SharePOJO (Parcel in) {
        shareTitle = in.readString();
        shareDes = in.readString();
        sharePre = in.readString();
        sharePre_wx = in.readString();
        shareFile = in.readString();
        shareUrl = in.readString();
        shareCateid = in.readString();
    	collect = in.readString();
    	shareType = in.readString();
    	reportType = in.readString();
    }

}
