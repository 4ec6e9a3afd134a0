/*
 * Unchecked exception that carries a message and an integer code, such as 404 or 500.
 */
package com.af.v4.system.common.core.exception;

/**
 * 业务异常
 */
public class ServiceException extends RuntimeException {

    private final Integer code;

    public ServiceException(String message, Integer code) {
        super(message);
        this.code = code;
    }

}
