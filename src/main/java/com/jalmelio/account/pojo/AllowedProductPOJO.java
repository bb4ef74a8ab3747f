/*
 * Wraps the list of allowed products in one object, so a response can map onto its list field.
 */
package com.jalmelio.account.pojo;

import com.jalmelio.account.entity.AllowedProduct;

import java.util.List;

/**
 * 授权产品序列POJO
 *
 */
public class AllowedProductPOJO {
    
    public List<AllowedProduct> list;
}
