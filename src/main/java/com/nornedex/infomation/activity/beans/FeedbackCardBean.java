package com.nornedex.infomation.activity.beans;

import java.io.Serializable;

/**
 * An item of CollectThemeBean's list. Nothing reads its content.
 */
public class FeedbackCardBean implements Serializable {
}
