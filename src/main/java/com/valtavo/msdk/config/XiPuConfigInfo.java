/*
 * Holds the enum that names the post-login steps: identity binding, phone binding and the
 * announcement.
 */
package com.valtavo.msdk.config;

public class XiPuConfigInfo {

    /**
     * 登录后依次处理的步骤
     */
    public enum USERCALLBACK_TYPE {
        USERCALLBACK_BIND_IDENTITY, // 实名认证
        USERCALLBACK_BIND_PHONE, // 绑定手机
        USERCALLBACK_ANNOUNCEMENT // 公告
    }
}
