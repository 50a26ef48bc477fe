package com.atm.idea.stub.server;

import java.util.Map;

/**
 * 功能：后端替身（代替应用的后端 Web 服务）中的一个服务方法。
 * 由服务器状态和请求参数（SOAP 方法元素的子元素文本，按参数名；i:nil 的参数为 null）算出应答。
 */
public interface ServiceMethod {

    Reply call(Store store, Map<String, String> params);
}
