package com.veltavo.models.api;

/**
 * One page of a result together with the pagination read from the response headers.
 */
public class PaginatedResult<T>
{
    private T result;

    private EmbedPagination embedPagination;

    protected PaginatedResult()
    {
    }

    /**
     * Callers pass the list they built (a List, an ArrayList, a Collection) for the page type they
     * declare, so the result is taken as it is and not checked against T.
     */
    @SuppressWarnings("unchecked")
    public PaginatedResult(Object result, EmbedPagination embedPagination)
    {
        this.result = (T) result;
        this.embedPagination = embedPagination;
    }

    public T getResult()
    {
        return this.result;
    }

    public EmbedPagination getEmbedPagination()
    {
        return this.embedPagination;
    }
}
