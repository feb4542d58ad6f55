/*
 * Builds request URLs by expanding a URI template with path variables, then appending query
 * parameters as key=value pairs joined by '&'. Each EMBED constant is a field selector ending in a
 * comma, so joining several gives a comma-separated list.
 */
package com.veltavo.ads;

import com.damnhandy.uri.template.UriTemplate;

import java.util.Map;

public final class UrlBuilder {

    public static final String EMBED_SHOW_FIELDS = "show.fields(id,name,slug,type,networks,links,genres),";
    public static final String EMBED_SEASON_FIELDS = "season.fields(id,number),";
    public static final String EMBED_NETWORKS_FIELDS = "networks.fields(id,name,code,slug,image),";
    public static final String EMBED_GENRES_FIELDS = "genres.fields(id,name),";
    public static final String EMBED_CATEGORY_FIELDS = "categories.fields(id,name),";
    public static final String EMBED_SUBGENRES_FIELDS = "subgenres.fields(id,name),";

    private UrlBuilder() {}

    /**
     * Returns null for a null template, and skips a null or empty map. Query keys and values are
     * appended as given, with no encoding, in the map's iteration order.
     */
    public static String buildUrl(final String urlWithPlaceholderTags,
                                  final Map<String, Object> pathsMap,
                                  final Map<String, String> queryParamsMap) {
        if (urlWithPlaceholderTags == null)
            return null;

        UriTemplate uriTemplate = UriTemplate.fromTemplate(urlWithPlaceholderTags);
        if (pathsMap != null && pathsMap != null && !pathsMap.isEmpty()) {
            uriTemplate.set(pathsMap);
        }

        String builtUri = uriTemplate.expand();
        if (queryParamsMap != null && !queryParamsMap.isEmpty()) {
            final StringBuilder queryParams = new StringBuilder();
            for (Map.Entry<String, String> param : queryParamsMap.entrySet()) {
                if (queryParams.length() > 0) {
                    queryParams.append('&');
                }
                queryParams.append(param.getKey()).append('=').append(param.getValue());
            }
            final boolean prependQueryStringDelimiter = builtUri.indexOf("?") <= 0;
            final char delimiter = prependQueryStringDelimiter ? '?' : '&';
            queryParams.insert(0, delimiter);
            builtUri += queryParams;
        }
        return builtUri;
    }
}
