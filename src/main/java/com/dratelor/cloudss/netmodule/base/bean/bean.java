package com.dratelor.cloudss.netmodule.base.bean;

/**
 * The data of a reply that carries none the app reads (e.g. adding a device).
 */
public class bean {
}
