package com.weldeno.net;

/**
 * 服务端应答：{"code":200,"msg":"...","data":{...}}，网络错误时 code 为 0。
 */
public class Response {

    public static final int SUCCESS = 200;

    public int code;
    public String msg;
    /** 应答里的 data 对象，没有或未要求时为 null */
    public Object data;
    /** 原始应答文本 */
    public String body;

    public boolean isSuccess() {
        return code == SUCCESS;
    }
}
