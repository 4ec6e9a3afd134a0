/*
 * Calls LogicService directly, without Spring. The greet script turns 张三 into 你好，张三, and an
 * unknown name throws ServiceException.
 */
package com.af.v4.system.common.logic.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.af.v4.system.common.core.exception.ServiceException;

import org.junit.jupiter.api.Test;

class LogicServiceTest {

    private final LogicService logicService = new LogicService();

    @Test
    void runsScriptWithArgumentTextAndReturnsItsValue() {
        assertEquals("你好，张三", logicService.run("greet", "张三"));
    }

    @Test
    void unknownLogicRaisesServiceException() {
        // Empty text is enough here because the lookup fails before any script runs.
        assertThrows(ServiceException.class, () -> logicService.run("nothing", ""));
    }

}
