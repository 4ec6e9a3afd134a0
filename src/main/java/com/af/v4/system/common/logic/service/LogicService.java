/*
 * Loads the script /logic/<name>.js from the classpath, binds the parameter text to the script
 * variable data, evaluates it and returns the value the script produces. A missing script is
 * reported as a ServiceException with code 404, and any failure during evaluation as one with code
 * 500.
 */
package com.af.v4.system.common.logic.service;

import com.af.v4.system.common.core.exception.ServiceException;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.springframework.stereotype.Service;

/**
 * 逻辑服务：运行类路径下的逻辑脚本 logic/逻辑名.js，参数文本绑定为 data
 */
@Service
public class LogicService {

    public Object run(String logicName, String params) {
        InputStream script = getClass().getResourceAsStream("/logic/" + logicName + ".js");
        if (script == null) {
            // The lookup happens before an engine is created, so an unknown name costs no engine
            // set-up.
            throw new ServiceException("逻辑【" + logicName + "】不存在", 404);
        }
        // A new engine is created on each call, so a binding from one run is not seen by the next.
        ScriptEngine engine = new ScriptEngineManager().getEngineByName("nashorn");
        engine.put("data", params);
        try (InputStreamReader reader = new InputStreamReader(script, StandardCharsets.UTF_8)) {
            return engine.eval(reader);
        } catch (Exception e) {
            throw new ServiceException("逻辑【" + logicName + "】执行失败：" + e.getMessage(), 500);
        }
    }

}
