/*
 * Bound from config.json; a refreshInterval of -1 counts as unset.
 */
package com.galratec.framework.coloring.dynamicCategories;

import java.util.LinkedHashMap;

public class CategoryConfig {
    String thumbnailsUrl;
    LinkedHashMap<String, Object> categories;
    int refreshInterval = -1;
}
