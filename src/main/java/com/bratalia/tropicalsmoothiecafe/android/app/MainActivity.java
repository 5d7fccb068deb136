package com.bratalia.tropicalsmoothiecafe.android.app;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;

import payment.PaymentService;

public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "App";
    }

    /**
     * Resolves the payment service's token for the card (number, expMonth, expYear, cvc), or
     * rejects with generic_error when the card is incomplete or refused.
     */
    public void createCardToken(ReadableMap card, Promise promise) {
        try {
            promise.resolve(PaymentService.createToken(card.getString("number"),
                    card.getInt("expMonth"), card.getInt("expYear"), card.getString("cvc")));
        } catch (RuntimeException e) {
            promise.reject(getString(R.string.generic_error));
        }
    }
}
