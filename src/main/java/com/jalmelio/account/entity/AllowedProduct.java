package com.jalmelio.account.entity;

/**
 * 授权产品 (登录、注册页底部的产品列表的一项)
 */
public class AllowedProduct {

    /**
     * 产品名
     */
    public String name;

    /**
     * 产品图标地址
     */
    public String url;
}
