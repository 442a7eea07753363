/*
 * Feature lookup backed by two app assets. The constructor reads features.xml, and only if that
 * produced a map does it build RuleUtils, which loads the validation rules and evaluates every
 * non-function rule once. evaluateFeature then turns a feature's relevance string into a rule id
 * and reads that rule's cached result. evaluateFeatureForResult runs a function rule with the
 * caller's arguments.
 */
package com.zalrenex.maas360.android.control.lib.rulesengine;

import android.content.res.AssetManager;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.InputStream;
import java.util.Map;

import unnamed.DeviceUtils;
import unnamed.FileUtils2;
import unnamed.Logger3;

public class FeatureServiceImpl implements IFeatureService {

	public static final String FEATURE_FILE = "features.xml";

	private static final String loggerName = DeviceUtils.getSimpleClassName(FeatureServiceImpl.class);

	private Map<String, Feature> featureMap = null;

	private ControlApplication context = ControlApplication.getInstance();

	private RuleUtils ruleUtils;

	public FeatureServiceImpl() {
		loadFeatures();
		// featureMap stays null when the asset is missing, unreadable or empty; ruleUtils then
		// stays null too, so later lookups throw inside the try blocks and fall back to their
		// defaults.
		if (featureMap != null) {
			ruleUtils = new RuleUtils();
			ruleUtils.loadRules();
			ruleUtils.evaluateAllRules();
		}
	}

	public void loadFeatures() {
		final AssetManager assetManager = context.getAssets();
		try {
			final InputStream inputStream = assetManager.open(FEATURE_FILE);

			final String featureXml = FileUtils2.readStreamToString(inputStream);

			if (DeviceUtils.isNotEmpty(featureXml)) {
				featureMap = Feature.getFeatureMapFromXML(featureXml);
			}
		} catch (Exception e) {
			Logger3.error(loggerName, e);
		}
	}

	@Override
	public boolean evaluateFeature(String feature) {
		// Defaults to true, so an unknown feature, a missing rule or any failure counts as the
		// feature being available.
		boolean result = true;

		try {
			Feature fetaureEntry = featureMap.get(feature);
			if (fetaureEntry != null) {
				String ruleIdS = fetaureEntry.relevance;
				// The relevance attribute must be a decimal number, e.g. "12" gives rule 12; a
				// non-numeric value throws, is logged, and leaves the result true.
				Long ruleId = Long.valueOf(ruleIdS);
				result = ruleUtils.isRuleRelevant(ruleId);
			}
		} catch (Exception e) {
			Logger3.warn(loggerName, e);
		}

		return result;
	}

	@Override
	public String evaluateFeatureForResult(String feature, Object... args) {
		// Empty string is what callers get for an unknown feature, a non-numeric rule id or any
		// failure.
		String result = "";

		try {
			Feature fetaureEntry = featureMap.get(feature);
			if (fetaureEntry != null) {
				String ruleIdS = fetaureEntry.relevance;
				Long ruleId = Long.valueOf(ruleIdS);
				result = ruleUtils.evaluateFunction(ruleId, args);
			}
		} catch (Exception e) {
			Logger3.warn(loggerName, e);
		}

		return result;
	}

	@Override
	public RuleUtils getRuleUtils() {
		// Returns null when features.xml could not be loaded.
		return ruleUtils;
	}
}
