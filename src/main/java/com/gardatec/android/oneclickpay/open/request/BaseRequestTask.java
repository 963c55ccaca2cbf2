/*
 * Base of the tasks the controllers build. httpClient is package-visible and is not set here.
 */
package com.gardatec.android.oneclickpay.open.request;

import com.gardatec.android.http.HttpClient;

/**
 * One blocking call to the payment server, run on a worker thread.
 */
abstract class BaseRequestTask implements Runnable {
    HttpClient httpClient;
}
