package com.nornedex.infomation.activity.beans;

import java.io.Serializable;

/**
 * The feedback entry CollectThemeBean holds apart from its cards. Nothing reads its content.
 */
public class FeedbackBean implements Serializable {
}
