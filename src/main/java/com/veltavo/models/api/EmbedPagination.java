/*
 * Reads paging data from HTTP response headers. The Link header gives the first, next, prev and
 * last URLs, and X-Total-Count gives the total. Each header value may arrive as an ArrayList, of
 * which only the first element is used, or as a String. Errors are logged through the API client
 * and not rethrown, so a bad header leaves its fields at null or 0 instead of failing.
 */
package com.veltavo.models.api;

import com.veltavo.DiscoveryContainer;
import com.veltavo.models.enums.TypeEnum;
import com.veltavo.models.interfaces.api.IEmbedPagination;
import com.veltavo.models.interfaces.http.IHttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EmbedPagination implements IEmbedPagination{
    private String next;
    private String prev;
    private String last;
    private String first;

    /**
     * Stays 0 when the count header is missing or cannot be parsed.
     */
    private int total;

    public EmbedPagination(){
    }

    @Override
    public String getNext() {
        return next;
    }

    @Override
    public void setNext(String next) {
        this.next = next;
    }

    @Override
    public String getLast() {
        return last;
    }

    @Override
    public void setLast(String last) {
        this.last = last;
    }

    @Override
    public String getFirst() {
        return first;
    }

    @Override
    public void setFirst(String first) {
        this.first = first;
    }

    @Override
    public String getPrev() {
        return prev;
    }

    @Override
    public void setPrev(String prev) {
        this.prev = prev;
    }

    @Override
    public int getTotal() {
        return total;
    }

    @Override
    public void setTotal(int total) {
        this.total = total;
    }
    /**
     * A null header map is accepted: both helpers return at once, leaving the URLs null and the
     * total 0.
     */
    public static IEmbedPagination fromResponseHeaders(IHttpResponse pHttpResponse){
        Map headers = pHttpResponse.getHeaders();

        EmbedPagination pagination = new EmbedPagination();

        setPagination(headers, pagination);

        setTotalCount(headers, pagination);
        return pagination;
    }

    private static void setTotalCount(Map pHeaders, EmbedPagination pPagination) {
        if(pHeaders == null) return;
        try {
            // Looks up this exact key spelling; whether other casings match depends on the map
            // passed in.
            Object countHeaders = pHeaders.get("X-Total-Count");
            if (countHeaders == null) return;
            String totalCount = null;

            // A list value uses its first entry, so ["42"] gives a total of 42. An empty list, a
            // non-String entry or non-numeric text throws, and the catches below log it.
            if (ArrayList.class.isAssignableFrom(countHeaders.getClass())) {
                ArrayList aTotalCount = ((ArrayList)countHeaders);
                totalCount = (String) aTotalCount.get(0);
                pPagination.setTotal(Integer.parseInt(totalCount));
            } else if (String.class.isAssignableFrom(countHeaders.getClass())) {
                totalCount = (String) countHeaders;
                pPagination.setTotal(Integer.parseInt(totalCount));
            }
        } catch(ClassCastException cce) {
            DiscoveryContainer.getApiClient().logError(cce);
        } catch(Exception ex) {
            DiscoveryContainer.getApiClient().logError(ex);
        }
    }

    private static void setPagination(Map pHeaders, EmbedPagination pPagination) {
        if(pHeaders == null) return;
        // The header name is taken from TypeEnum.LINK's value.
        Object linkHeaders = pHeaders.get(TypeEnum.LINK.getValue());
        if (linkHeaders == null) return;
        String rawValue = null;

        try {
            // Each cast sits in its own try block, so a failure in the list branch does not stop
            // the String branch from being tried. A failed list cast leaves rawValue null.
            if (ArrayList.class.isAssignableFrom(linkHeaders.getClass())) {
                ArrayList aLink = ((ArrayList) linkHeaders);
                rawValue = (String) aLink.get(0);
            }
        } catch(Exception ex) {
            DiscoveryContainer.getApiClient().logDebug("EmbedPagination.setPagination could not cast to String from ArrayList");
        }
        try {
            if (String.class.isAssignableFrom(linkHeaders.getClass())) {
                rawValue = (String) linkHeaders;
            }
        } catch(Exception ex) {
            DiscoveryContainer.getApiClient().logDebug("EmbedPagination.setPagination could not cast to String from String");
        }
        // A missing or unreadable Link header leaves all four URLs null.
        if(rawValue != null){
            try{
                String rawResponseLinks = rawValue.trim();
                Map paginationLinks = new HashMap<>();

                // For example, "<p2>; rel=\"next\", <p9>; rel=\"last\"" splits into two entries.
                // Each entry is split at ';', the angle brackets are stripped from the URL, and
                // the rel is the text between the first pair of double quotes. The result is next
                // to p2 and last to p9.
                String[] links = rawResponseLinks.split(",");
                for(String link : links){
                    String[] segments = link.split(";");
                    // <url>; rel="next"
                    String url = segments[0].trim().replace("<","").replace(">","");
                    // An entry with no ';' or no quoted rel throws here. The catch then skips
                    // every setter below, so even links parsed earlier are not kept.
                    String rel = segments[1].split("\"")[1];
                    // When a rel repeats, its last URL wins.
                    paginationLinks.put(rel, url);
                }
                // Rels other than these four are parsed but not used.
                String first = paginationLinks.containsKey("first") ? (String) paginationLinks.get("first") : null;
                String next = paginationLinks.containsKey("next") ? (String) paginationLinks.get("next") : null;
                String prev = paginationLinks.containsKey("prev") ? (String) paginationLinks.get("prev") : null;
                String last = paginationLinks.containsKey("last") ? (String) paginationLinks.get("last") : null;

                pPagination.setFirst(first);
                pPagination.setNext(next);
                pPagination.setPrev(prev);
                pPagination.setLast(last);
            }catch(Exception ex){
                DiscoveryContainer.getApiClient().logError(ex);
            }
        }
    }
}
