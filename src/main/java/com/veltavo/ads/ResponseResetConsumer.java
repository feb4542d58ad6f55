/*
 * Error handler for the delayed request in DelayedHttpResponse: for any error it sets that
 * instance's _response field to null, clearing whatever the failed request left.
 */
package com.veltavo.ads;

final class ResponseResetConsumer implements io.reactivex.functions.Consumer {

    private final DelayedHttpResponse delayedResponse;

    private ResponseResetConsumer(final DelayedHttpResponse delayedResponse) {
        this.delayedResponse = delayedResponse;
    }

    public static io.reactivex.functions.Consumer create(final DelayedHttpResponse delayedResponse) {
        return new ResponseResetConsumer(delayedResponse);
    }

    @Override
    public void accept(Object throwable) {
        delayedResponse._response = null;
    }
}
