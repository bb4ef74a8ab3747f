/*
 * Serializable jump descriptor whose direct URI takes priority over a type and data pair:
 * isTargetAvailable is true when targetUri is non-empty, or when both targetType and targetData
 * are non-empty.
 */
package com.nornedex.infomation.common;

import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;

public class JumpTarget implements Serializable
{
    /**
     * 直接跳转 如果有值，就直接跳转到此uri
     */
    public String targetUri;
    /**
     * 类型 targetUri值空才会生效
     */
    public String targetType;
    /**
     * targetType 才会生效
     */
    public String targetData;

    public Boolean isTargetAvailable()
    {
        if (!TextUtils.isEmpty(targetUri))
        {
            return true;
        }
        else if (!TextUtils.isEmpty(targetType) && !TextUtils.isEmpty(targetData))
        {
            return true;
        }

        return false;
    }

    public Uri getUri()
    {
        // An empty targetUri still parses to a Uri; only null yields null.
        return targetUri == null ? null : Uri.parse(targetUri);
    }

    public String getUriString()
    {
        return targetUri;
    }

    public String getTargetType()
    {
        return targetType;
    }

    public String getTargetData()
    {
        return targetData;
    }
}
