/*
 * Holds one token string and nothing else, so a response can map onto it.
 */
package com.jalmelio.account.pojo;

/**
 * Token的实体
 *
 */
public class TokenPOJO {
    
    public  String token;
    
}
