/*
 * A link-style span that draws its text in a fixed blue without underline and, when tapped, passes
 * the stored UserBean to the listener.
 */
package com.nornedex.infomation.activity.views;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.nornedex.infomation.activity.beans.UserBean;

public class UserClickableSpan extends ClickableSpan {
    public interface UserClickListener {
        void onUserClick(UserBean userBean);
    }
    UserBean user;
    UserClickListener listener;

    public void setListener(UserClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // Without a listener the click is ignored; if setUser was never called, the listener
        // receives null.
        if(listener!=null){
            listener.onUserClick(user);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(Color.parseColor("#00A6FF"));
        ds.setUnderlineText(false);
    }


    public void setUser(UserBean user) {
        this.user = user;
    }


}
