package com.yxcorp.gateway.pay.activity;

import android.app.Activity;

/** The pay page's class name, which the tracker matches exactly. */
public class PayWebViewActivity extends Activity {
}
