/*
 * Paging links of an embedded list (first, prev, next and last) plus the total count; all five can
 * be set.
 */
package com.veltavo.models.interfaces.api;

public interface IEmbedPagination
{
    String getNext();

    void setNext(String next);

    String getLast();

    void setLast(String last);

    String getFirst();

    void setFirst(String first);

    String getPrev();

    void setPrev(String prev);

    int getTotal();

    void setTotal(int total);
}
