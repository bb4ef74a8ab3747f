/*
 * Empty model class with no fields or behaviour; only its type carries meaning.
 */
package com.nornedex.infomation.user.entity;

public class NewUserLineCardBean {
}
