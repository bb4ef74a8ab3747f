/*
 * A subclass of TopicClassBean with no additions, giving local topic classes a distinct type with
 * the same fields.
 */
package com.nornedex.infomation.activity.beans;

public class TopicLocalClassBean extends TopicClassBean {

}
