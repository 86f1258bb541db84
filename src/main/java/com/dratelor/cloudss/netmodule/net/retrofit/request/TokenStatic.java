package com.dratelor.cloudss.netmodule.net.retrofit.request;

/**
 * TOKEN
 */
public class TokenStatic {
    /**
     * TOKEN.
     */
    public static String token;
}
