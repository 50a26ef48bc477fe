package com.lidroid.xutils.exception;

/**
 * 功能：代替 xUtils 2 的 DbException：DbUtils 的数据库操作失败
 */
public class DbException extends Exception {
    private static final long serialVersionUID = 1L;

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable throwable) {
        super(throwable);
    }
}
