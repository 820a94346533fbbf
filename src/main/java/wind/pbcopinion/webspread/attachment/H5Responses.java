package wind.pbcopinion.webspread.attachment;

import com.alibaba.fastjson.JSON;

import wind.pbcopinion.webspread.model.H5Response;

public final class H5Responses {
    /**
     * Fills an H5Response's code, body and description fields one setter at a time and turns the
     * result into a JSON string with fastjson's JSON.toJSONString.
     */
    public static final class ResponseBuilder {
        H5Response response;

        public ResponseBuilder() {
            response = new H5Response<>();
        }

        public final void setCode(String code) {
            response.code = code;
        }

        public final <T> void setBody(T body) {
            response.body = body;
        }

        public final void setDescription(String description) {
            response.description = description;
        }

        public final String toJson() {
            return JSON.toJSONString(response);
        }
    }
}
