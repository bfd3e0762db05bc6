package com.synolor.youngplus.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A report source: its title, the URL to ask (like the API.API_* strings) and the parameters to
 * send. Serializable, because the report list gets it through its arguments; params must be a
 * serializable list such as ArrayList.
 */
public class ReportApiBean implements Serializable {
    private String title;
    private String api;
    private List<ParamsDTO> params;

    public ReportApiBean(String title, String api, List<ParamsDTO> params) {
        this.title = title;
        this.api = api;
        this.params = params;
    }

    public String getTitle() {
        return title;
    }

    public String getApi() {
        return api;
    }

    public List<ParamsDTO> getParams() {
        return params;
    }

    /**
     * One request parameter.
     */
    public static class ParamsDTO implements Serializable {
        private String key;
        private String value;

        public ParamsDTO(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
