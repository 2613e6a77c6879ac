/*
 * Reads a JSON configuration file and turns every leaf value into a string resource field named by
 * a hash of its slash-separated path. parse clears both maps, loads the tree into rootJsonElement,
 * rewrites client data for the given package in place, and only then flattens the tree, so the
 * maps hold the patched values. getValue hashes a path the same way to look a value up. The other
 * getters return the live maps and tree.
 */
package com.huawei.agconnect.agcp;

import com.android.builder.internal.ClassFieldImpl;
import com.android.builder.model.ClassField;
import com.google.common.collect.Maps;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.huawei.agconnect.config.impl.Hex;
import com.huawei.agconnect.config.impl.SHA;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.gradle.api.logging.Logging;

class ConfigParser {
    /**
     * Keyed by hashed resource name; mappingValues holds the same values keyed by the raw path.
     */
    private final Map<String, ClassField> mValues = Maps.newHashMap();
    private final Map<String, String> mappingValues = Maps.newHashMap();
    private static final String RES_TYPE_STRING = "string";
    private static final String RES_NAME_PREFIX = "agc_";
    private static final char PATH_SEPARATOR = '/';
    private JsonElement rootJsonElement;

    void parse(File file, String packageName) throws FileNotFoundException, NoSuchAlgorithmException,
        JsonParseException {
        // Cleared first so a second parse never keeps entries from an earlier file, even if
        // reading then fails.
        mValues.clear();
        mappingValues.clear();
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
            // Must be set before replacePkgNameAndAppId, which reads the tree from this field
            // rather than from a parameter.
            rootJsonElement = new JsonParser().parse(reader);
            replacePkgNameAndAppId(packageName);
            // Starting from an empty name makes every path begin with a slash, as in
            // /client/app_id.
            toResValues(rootJsonElement, "");
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }

    /**
     *  parse packageName and appId value for configuration version 2.0 and 3.0 or later
     */
    void replacePkgNameAndAppId(String packageName) {
        JsonObject jsonObject = rootJsonElement.getAsJsonObject();
        JsonArray appArray = jsonObject.getAsJsonArray("appInfos");
        if (appArray != null && appArray.size() > 0) {
            JsonObject appInfos = getObject(appArray, packageName);
            // With no entry for this package, the tree is left untouched.
            if (appInfos == null) {
                return;
            }
            String configurationVersionStr = getAsString(jsonObject, "configuration_version");
            // A missing or non-numeric version stays at 0.0, which matches neither branch below,
            // so nothing is rewritten.
            BigDecimal configurationVersion = new BigDecimal("0.0");
            try {
                configurationVersion = BigDecimal.valueOf(Double.parseDouble(configurationVersionStr));
            } catch (NumberFormatException nfe) {
                Logging.getLogger(getClass()).warn(
                    String.format(Locale.ENGLISH, "--W- parse configuration_version[%s] error", configurationVersionStr));
            }
            // compareTo ignores scale, so 2 and 2.0 both match; a value such as 2.5 falls through
            // both branches.
            if (configurationVersion.compareTo(new BigDecimal("2.0")) == 0) {
                String appId = getAsString(appInfos, "app_id");
                if (!"".equals(appId)) {
                    JsonObject client = jsonObject.getAsJsonObject("client");
                    if (client != null) {
                        client.addProperty("app_id", appId);
                        client.addProperty("package_name", packageName);
                    }
                }
            } else if (configurationVersion.compareTo(new BigDecimal("3.0")) >= 0) {
                // Every key of the matching entry except package_name is merged into the root;
                // package_name is instead set from the packageName argument.
                for (Map.Entry<String, JsonElement> entry : appInfos.entrySet()) {
                    if ("package_name".equals(entry.getKey())) {
                        JsonObject client = jsonObject.getAsJsonObject("client");
                        if (client != null) {
                            client.addProperty("package_name", packageName);
                        }
                        continue;
                    }
                    replace(entry.getKey(), entry.getValue(), jsonObject);
                }
            }
        }
    }

    /**
     * Walks element and node side by side: for an object it recurses into node's child of the same
     * name, and for a primitive it overwrites that property on node. Arrays and JSON nulls are
     * ignored, and a subtree absent from node is skipped because get returns null. Example:
     * replace("client", {"app_id":"9"}, root) sets root.client.app_id to "9" and keeps the other
     * client fields.
     */
    private void replace(String name, JsonElement element, JsonElement node) {
        if (element == null || node == null) {
            return;
        }
        if (element.isJsonObject()) {
            JsonObject jsonElement = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : jsonElement.entrySet()) {
                replace(entry.getKey(), entry.getValue(), node.getAsJsonObject().get(name));
            }
        } else if (element.isJsonPrimitive()) {
            node.getAsJsonObject().add(name, element);
        }
    }

    /**
     * Returns the first entry whose package_name equals packageName, or null if none does.
     */
    private JsonObject getObject(JsonArray appArray, String packageName) {
        for (int i = 0; i < appArray.size(); i++) {
            JsonObject appInfo = appArray.get(i).getAsJsonObject();
            if (getAsString(appInfo, "package_name").equals(packageName)) {
                return appInfo;
            }
        }
        return null;
    }

    JsonElement getRootJsonElement() {
        return rootJsonElement;
    }

    Map<String, ClassField> getValues() {
        return mValues;
    }

    Map<String, String> getMappingValues() {
        return mappingValues;
    }

    /**
     * An empty string is returned both when hashing fails and when no value exists, so callers
     * cannot tell a missing key from an empty value.
     */
    String getValue(String path) {
        String name;
        try {
            name = toName(path);
        } catch (Exception e) {
            return "";
        }
        ClassField classField = mValues.get(name);
        if (classField != null) {
            return classField.getValue();
        } else {
            return "";
        }
    }

    /**
     * Any non-object element counts as a leaf, so arrays are stored whole rather than descended
     * into.
     */
    private void toResValues(JsonElement jsonElement, final String name) throws NoSuchAlgorithmException {
        if (jsonElement.isJsonObject()) {
            JsonObject jo = jsonElement.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : jo.entrySet()) {
                toResValues(entry.getValue(), name + PATH_SEPARATOR + entry.getKey());
            }
        } else {
            String key = toName(name);
            String value = toValue(jsonElement);
            Logging.getLogger(this.getClass()).info("--I- " + key + "(" + name + ") = " + value);
            mValues.put(key, new ClassFieldImpl(RES_TYPE_STRING, key, value));
            mappingValues.put(name, value);
        }
    }

    private String getAsString(JsonObject jsonObject, String key) {
        if (jsonObject != null) {
            JsonElement element = jsonObject.get(key);
            if (element != null) {
                return element.getAsString();
            }
        }
        return "";
    }

    /**
     * The name is agc_ plus the hex SHA-256 of the UTF-8 path, so the same path always maps to the
     * same name.
     */
    static String toName(String path) throws NoSuchAlgorithmException {
        return RES_NAME_PREFIX + Hex.encodeHexString(SHA.sha256(path.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Primitives give their plain text; where Gson's getAsString throws, as for a JSON null or an
     * array without exactly one element, the JSON text is used, so [1,2] becomes "[1,2]".
     */
    private static String toValue(JsonElement jsonElement) {
        String value;
        try {
            value = jsonElement.getAsString();
        } catch (Exception e) {
            value = jsonElement.toString();
        }
        return value;
    }
}
