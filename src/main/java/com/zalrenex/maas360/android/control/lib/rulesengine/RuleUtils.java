/*
 * Loads validation rules from the validation_rules.xml asset and evaluates them with one
 * JavaScriptEvaluator. evaluateAllRules runs each non-function rule inside a single engine session
 * and stores its boolean result under the rule id. isRuleRelevant reads that stored result.
 * evaluateFunction opens a fresh engine for each call. loadRules must run before evaluateAllRules.
 * Otherwise validationRules is null, the loop throws, the error is logged, nothing is stored, and
 * every rule then reads as relevant.
 */
package com.zalrenex.maas360.android.control.lib.rulesengine;

import android.content.res.AssetManager;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import unnamed.DeviceUtils;
import unnamed.FileUtils2;
import unnamed.Logger3;

public class RuleUtils {

    public static final String loggerName = DeviceUtils.getSimpleClassName(RuleUtils.class);

    public static final String VALIDATION_RULES_FILE = "validation_rules.xml";

    /**
     * Null until loadRules parses a non-empty asset.
     */
    Map<Long, ValidationRule> validationRules;

    /**
     * Holds entries only for non-function rules that evaluateAllRules actually ran.
     */
    Map<Long, Boolean> ruleRelevanceMap = new HashMap<Long, Boolean>();

    ControlApplication context = ControlApplication.getInstance();

    JavaScriptUtils jsUtils = new JavaScriptUtils();
    /**
     * A single evaluator is shared by both evaluation methods; each method enters and exits the
     * engine itself so the thread-bound Context stays balanced.
     */
    JavaScriptEvaluator evaluator = new JavaScriptEvaluator();

    public void loadRules() {
        final AssetManager assetManager = context.getAssets();
        try {
            final InputStream inputStream = assetManager.open(VALIDATION_RULES_FILE);

            final String rulesXml = FileUtils2.readStreamToString(inputStream);

            if (DeviceUtils.isNotEmpty(rulesXml)) {
                validationRules = ValidationRule.loadValidationRulesFromXML(rulesXml);
            }
        } catch (Exception e) {
            Logger3.error(loggerName, e);
        }
    }

    public boolean isRuleRelevant(final Long ruleId) {
        // Defaults to true, so a function rule, an unknown id or a rule never evaluated counts as
        // relevant; e.g. an id with no stored entry returns true.
        boolean result = true;
        if (null != ruleRelevanceMap) {
            final Boolean b = ruleRelevanceMap.get(ruleId);
            if (null != b) {
                result = b;
            }
        }
        return result;
    }

    public ValidationRule getRuleById(final Long ruleId) {
        ValidationRule result = null;
        if (validationRules != null) {
            result = validationRules.get(ruleId);
        }
        return result;
    }

    public String evaluateFunction(final Long ruleId, Object... params) {
        String result = "";

        final ValidationRule rule = getRuleById(ruleId);
        if (null != rule && rule.isFunction) {
            // The initEngine result is ignored; uninitEngine in the finally block still runs, so
            // entry and exit stay paired even when execution throws.
            evaluator.initEngine(jsUtils);

            try {
                result = evaluator.executeFunction(rule.functionName,
                        rule.code, params);
            } catch (Exception e) {
                Logger3.error(loggerName, e);
            } finally {
                evaluator.uninitEngine();
            }
        }

        return result;
    }

    public void evaluateAllRules() {
        evaluator.initEngine(jsUtils);
        try {
            // All rules share one scope and run in HashMap order, which is unspecified, so any
            // global a script leaves behind is visible to whichever rules happen to run after it.
            Collection<ValidationRule> ruleList = validationRules.values();
            for (ValidationRule rule : ruleList) {
                if (!rule.isFunction) {
                    String code = rule.code;
                    boolean relevance = evaluator.executeValidationScript(code);
                    Logger3.debug(loggerName, "Relevance for ",
                            rule.ruleDescription, " " + relevance);
                    // A script that throws or returns nothing is stored as false, because
                    // executeValidationScript returns false in those cases.
                    ruleRelevanceMap.put(rule.ruleId, relevance);
                }
            }
        } catch (Exception e) {
            Logger3.error(loggerName, e);
        } finally {
            evaluator.uninitEngine();
        }
    }
}
