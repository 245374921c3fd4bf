package com.ibm.iframeworks.core.datasource;

public class DataSourceException extends RuntimeException {

    /**
     * 构造方法
     *
     */
    public DataSourceException() {
        super();
    }

    /**
     * 构造方法
     *
     * @param message 消息
     */
    public DataSourceException(String message) {
        super(message);
    }

    /**
     * 构造方法
     *
     * @param cause 异常
     */
    public DataSourceException(Throwable cause) {
        super(cause);
    }

    /**
     * 构造方法
     *
     * @param message 消息
     * @param cause 异常
     */
    public DataSourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
