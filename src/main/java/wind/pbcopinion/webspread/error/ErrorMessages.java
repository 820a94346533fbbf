/*
 * Maps error codes to Chinese user-facing texts in a static map and also offers a separate
 * switch-based lookup. getErrorMessage does not read the map, and the map's sections reuse keys,
 * so HashMap.put keeps only the last text stored for each key.
 */
package wind.pbcopinion.webspread.error;

import java.util.HashMap;

/**
 * 错误信息提示
 */

public final class ErrorMessages {

    /**
     * Later puts replace earlier ones: key 0 ends as "密码重置成功", key 2 as "账号不存在" and key -1 as
     * "系统异常错误".
     */
    public static final HashMap<Integer, String> messages = new HashMap<>();

    static {

        //app 请求错误码
        messages.put(-9999, "网络未连接，请稍候重试");
        messages.put(-9998, "数据请求超时");
        messages.put(-9997, "数据格式错误");
        messages.put(-9996, "无数据");

        //注册
        messages.put(0, "注册成功");
        messages.put(1, "手机号已经被使用");
        messages.put(2, "非法手机号");
        messages.put(3, "验证码错误");
        messages.put(-10, "消息处理中");
        messages.put(-11, "注册出错，注册失败");
        messages.put(-100, "系统错误");

        //登录
        messages.put(0, "登录成功");
        messages.put(-1, "网络连接失败，请稍候重试");
        messages.put(-2, "网络异常");
        messages.put(-3, "输入错误");
        messages.put(1, "账号不存在");
        messages.put(2, "账号或密码错误");
        messages.put(7, "此账号无法登录，请使用其他账号或重新注册");
        messages.put(28, "账号或密码错误");

        //修改密码
        messages.put(-3041, "密码修改失败");
        messages.put(0, "密码修改成功");
        messages.put(-1, "系统异常错误");
        messages.put(1, "账号不存在");
        messages.put(2, "密码不匹配");
        messages.put(3, "集团账号不能修改密码");
        messages.put(4, "账号为空");

        messages.put(9, "数据库执行失败");
        messages.put(10, "用户无效");
        messages.put(11, "无权调用此接口");
        messages.put(12, "输入参数不正确");
        messages.put(13, "其他错误");

        //密码重置
        messages.put(0, "密码重置成功");
        messages.put(-1, "系统异常错误");
        messages.put(1, "账号不存在");
        messages.put(2, "账号不存在");
    }

    public static String getErrorMessage(final int code) {
        // Only -9999 and -9998 have their own text; any other code, -9997 included, returns
        // "请求失败".
        switch (code) {
            case -9999:
                return "网络未连接，请稍候重试";
            case -9998:
                return "数据请求超时";
            default:
                return "请求失败";
        }
    }
}
