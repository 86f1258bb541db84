package com.dratelor.cloudss.netmodule.net.retrofit.request;

/**
 * 返回码
 */
public class ResponseCode {
    /**
     * 成功.
     */
    public final static int SUCCESS = 1000;
    /**
     * 参数错误.
     */
    public final static int PARAM_ERROR = 1001;
    /**
     * 服务器请求异常.
     */
    public final static int REQUEST_ERROR = 1002;
    /**
     * AK SK异常.
     */
    public final static int APPKEY_ERROR = 1003;
    /**
     * TOKEN异常.
     */
    public final static int INVALID_TOKEN = 1006;
    /**
     * 设备不存在.
     */
    public final static int DEVICE_NO_EXISTENT = 2001;
    /**
     * 设备不在线.
     */
    public final static int DEVICE_OUTLINE = 2002;
    /**
     * 设备能力不支持.
     */
    public final static int DEVICE_ABILITY_NO = 2006;
    /**
     * 设备序列号错误.
     */
    public final static int DEVICE_ID_ERROR = 2008;
    /**
     * 视频通道号不合法.
     */
    public final static int VIDEO_CHANNEL_ERROR = 2009;
}
