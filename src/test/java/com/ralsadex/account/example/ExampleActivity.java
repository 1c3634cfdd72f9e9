/*
 * Test Activity that builds a UiAccountHelper with itself as host and callback, forwards its
 * create, result, save and destroy steps to it, and turns each callback into a string in received,
 * which the tests compare as lists.
 */
package com.ralsadex.account.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralsadex.account.sdkapi.SessionStatusCallback;
import com.ralsadex.account.sdkapi.Token;
import com.ralsadex.account.sdkapi.UiAccountHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's example: an app Activity that forwards its lifecycle to UiAccountHelper and
 * records what its callback receives.
 */
public class ExampleActivity extends Activity implements SessionStatusCallback {

    public UiAccountHelper helper;
    public final List<String> received = new ArrayList<>();
    public Token token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper must exist before onCreate is forwarded, and the later lifecycle methods
        // assume it was made here.
        helper = new UiAccountHelper(this, this);
        helper.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        helper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        helper.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        helper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onSuccess(Token token) {
        this.token = token;
        // Entries read like "success T9", "error -5" or "code ..."; the last token is also kept so
        // tests can check its user.
        received.add("success " + token.getToken());
    }

    @Override
    public void onError(int errorCode) {
        received.add("error " + errorCode);
    }

    @Override
    public void onOAuth(String code) {
        received.add("code " + code);
    }
}
