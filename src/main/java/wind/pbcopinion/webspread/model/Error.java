/*
 * Enumerates the failure kinds the client reports, from network and server states to location,
 * plugin and parsing problems, and maps any kind to a short Chinese hint through the nested
 * Error.ParseError.parse2Str.
 */
package wind.pbcopinion.webspread.model;

public enum Error {
    NetDisconnected,    //设备当前无网络连接
    SkyDisConnected,    //服务器连接断开
    SkyIsConnecting,    //设备当前正连接服务器
    InvalidLinstener,   //无效的数据监听
    RequestTimeout,     //数据请求超时
    DataError,          //数据格式错误
    NoData,             //无数据返回
    RequestError,       //请求格式错误
    ServerError,        //服务器内部错误

    SKYUNLOGIN,         //登录未成功

    GPS_AND_LOCATION_OFF,//位置信息关闭
    LOCATION_TIMEOUT,    //定位超时

    PlugUpdateError,//插件更新失败
    PlugRestore,    //插件自动修缮失败

    UnknownError, //未知错误
    ParseError; //解析错误

    /**
     * The type name Error.ParseError resolves to this class, while the expression Error.ParseError
     * is the enum constant; Java keeps type and variable names apart, so both can exist side by
     * side.
     */
    public static class ParseError {
        /**
         * Each constant with a case gets its own hint; switching on a null e throws
         * NullPointerException before any hint is chosen.
         */
        public static String parse2Str(Error e) {
            // Kept for UnknownError and for PlugUpdateError and PlugRestore, which have no case
            // and fall to default.
            String statusHint = "未知错误";
            switch (e) {
                case NetDisconnected:
                    statusHint = "网络连接失败，请稍候重试";
                    break;
                case SkyDisConnected:
                    statusHint = "服务器连接失败";
                    break;
                case SkyIsConnecting:
                    statusHint = "网络连接中，请稍候重试";
                    break;
                case InvalidLinstener:
                    statusHint = "无效的数据监听";
                    break;
                case RequestTimeout:
                    statusHint = "数据请求超时";
                    break;
                case DataError:
                    statusHint = "数据格式错误";
                    break;
                case NoData:
                    statusHint = "暂无数据";
                    break;
                case RequestError:
                    statusHint = "请求格式错误";
                    break;
                case ServerError:
                    statusHint = "服务器错误";
                    break;
                case SKYUNLOGIN:
                    statusHint = "服务器登录失败";
                    break;
                case GPS_AND_LOCATION_OFF:
                    statusHint = "GPS定位关闭";
                    break;
                case LOCATION_TIMEOUT:
                    statusHint = "定位请求超时";
                    break;
                case ParseError:
                    statusHint = "数据解析错误";
                    break;
                case UnknownError:
                default:
                    break;
            }
            return statusHint;
        }
    }
}
