/*
 * Names files written during HTML export as the hint, an underscore, the 32 hex digits of a random
 * UUID and a suffix, for example picture_ followed by 32 digits and .png. The suffix is found by
 * searching the repository library's global configuration for a mime-registry suffix key whose
 * value equals the mime type.
 */
package com.calnelor.prd.engine.export.html.processor;

import java.util.Iterator;
import java.util.UUID;

import org.pentaho.reporting.libraries.base.config.Configuration;
import org.pentaho.reporting.libraries.repository.ContentIOException;
import org.pentaho.reporting.libraries.repository.ContentLocation;
import org.pentaho.reporting.libraries.repository.LibRepositoryBoot;

/**
 * html 导出时写到报表资源目录的文件(图片等)的命名: 名称提示_随机串.后缀, 后缀按 mime 类型取.
 * 生成的名称即 url 中的 {0}.
 */
public class NameGenerator implements org.pentaho.reporting.libraries.repository.NameGenerator {

    private static final String SUFFIX_PREFIX = "org.pentaho.report.libraries.repository.mime-registry.suffix.";

    public NameGenerator(ContentLocation location) {
    }

    @Override
    public String generateName(String nameHint, String mimeType) throws ContentIOException {
        // A null or empty hint becomes file.
        String base = nameHint == null || nameHint.isEmpty() ? "file" : nameHint;
        // Removing the hyphens leaves 32 hex digits. The random part makes clashes unlikely, and
        // names are not checked against what already exists in the location.
        return base + "_" + UUID.randomUUID().toString().replace("-", "") + "." + suffixOf(mimeType);
    }

    /**
     * mime 类型对应的后缀, 未知时为 bin
     */
    private static String suffixOf(String mimeType) {
        if (mimeType == null) {
            return "bin";
        }
        Configuration configuration = LibRepositoryBoot.getInstance().getGlobalConfig();
        // Each key is the prefix followed by a suffix, and its value is a mime type; the part
        // after the prefix is returned. For example, a key ending in png whose value is image/png
        // gives png. If several suffixes map to the same type, the first one in the
        // configuration's key order wins.
        Iterator<String> keys = configuration.findPropertyKeys(SUFFIX_PREFIX);
        while (keys.hasNext()) {
            String key = keys.next();
            if (mimeType.equals(configuration.getConfigProperty(key))) {
                return key.substring(SUFFIX_PREFIX.length());
            }
        }
        // A type with no configured suffix gives bin.
        return "bin";
    }
}
