package download.hprt.com.hprtdownload.ui;

/**
 * The firmware server's reply to a check: code 0 on success, else msg says why; data holds the
 * newest firmware's file path, version and remark.
 */
public class Data {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Data{code=" + code + ", msg='" + msg + "', data=" + data + "}";
    }

    public static class DataBean {
        private String path;
        private String firmwarever;
        private String remark;

        public String getPath() {
            return path;
        }

        public String getFirmwarever() {
            return firmwarever;
        }

        public String getRemark() {
            return remark;
        }

        @Override
        public String toString() {
            return "DataBean{path='" + path + "', firmwarever='" + firmwarever + "', remark='" + remark + "'}";
        }
    }
}
