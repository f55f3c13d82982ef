package com.wellatro.lanmall.request;

import java.io.Serializable;

/**
 * 请求参数的接口,该接口定义了请求Server的参数和响应参数数据
 * <li>必须是序列化 {@link Serializable}
 */
public interface HttpParams extends Serializable {

}
