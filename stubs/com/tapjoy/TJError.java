// Stand-in for the Tapjoy offerwall SDK (ad services are not rebuilt here): plain, a connect and a
// content request succeed, a show reports shown, and the calls it only takes note of are logged
// under the tag "Tapjoy"; failures come only from a caller of the listeners.
package com.tapjoy;

public class TJError {
    public final int code;
    public final String message;

    public TJError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
