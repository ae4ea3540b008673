// Stand-in for Play Core's ReviewException (R8 name a_2): a review request's failure with its Status.
package com.google.android.play.core.review;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public class a_2 extends ApiException {
    public a_2(Status status) {
        super(status);
    }

    public int getErrorCode() {
        return getStatusCode();
    }
}
