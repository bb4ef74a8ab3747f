/*
 * User profile record with display helpers that turn the gender index, region codes and birthday
 * into text, and that create the edit form used by UserRepository.updateProfile.
 */
package com.nornedex.infomation.user.entity;

import android.text.TextUtils;

import java.util.ArrayList;

public class UserPOJO {

    /**
     * Shared static label list indexed by gender: 0 is 保密 (undisclosed), 1 is 男 (male), 2 is 女
     * (female). getGenderList hands out this same list, so changing it changes the labels for
     * every user.
     */
    private static ArrayList<String> genderList = new ArrayList<String>(){{
        add("保密");
        add("男");
        add("女");
    }};

    public boolean hasPhone;
    public int gender;
    public String provinceCode;
    public String cityCode;
    public String appCover;
    public String uid;
    public String slogan;
    public String avatarLarge;
    public String avatar;
    public UserCount count;
    public String nickname;
    public String birthday;
    public boolean isFollow;  //关注状态

    public String getGenderText()
    {
        // Gender 1 gives 男; a value outside 0 to 2 makes get throw IndexOutOfBoundsException.
        return genderList.get(this.gender);
    }

    public String getBirthdayText()
    {
        return TextUtils.isEmpty(this.birthday) ? "" : this.birthday;
    }

    public String getRegionText()
    {
        // Returns 未设置 (not set) when either code is empty or both contain 未设置; otherwise it joins
        // them with a space, e.g. "A" and "B" give "A B", and "未设置" with "B" gives "未设置 B".
        if( TextUtils.isEmpty(provinceCode) || TextUtils.isEmpty(cityCode) || (provinceCode.contains("未设置") && cityCode.contains("未设置")) )
        {
            return "未设置";
        }
        return provinceCode + " " + cityCode;
    }

    public ArrayList<String> getGenderList()
    {
        return genderList;
    }

    public int getGenderPosition()
    {
        return gender;
    }

    public EditUserProfile getEditUserProfile()
    {
        // The inner class instance is bound to this user, but no profile fields are copied into
        // it; gender -1 tells updateProfile to leave gender out of the request.
        EditUserProfile userProfile = new EditUserProfile();
        userProfile.gender = -1;
        return userProfile;
    }

    public class UserCount {

        public int idols;
        public int fans;

        public int publish;
        public int sub;
        public int like;
        public int comment;
    }

    /**
     * Edit form for updateProfile, which sends pid and cid as provinceCode and cityCode.
     */
    public class EditUserProfile extends UserPOJO {
        public int pid;
        public int cid;
    }

    /**
     * hasPhone, avatarLarge and isFollow are left out of this text.
     */
    @Override public String toString() {
        return "UserPOJO{" +
                "uid='" + uid + '\''+
                ", avatar='" + avatar + '\''+
                ", nickname='" + nickname + '\''+
                ", appCover='" + appCover + '\''+
                ", slogan='" + slogan + '\''+
                ", gender=" + gender +
                ", birthday='" + birthday + '\''+
                ", count=" + count +
                ", provinceCode='" + provinceCode + '\''+
                ", cityCode='" + cityCode + '\''+
                '}';
    }
}
