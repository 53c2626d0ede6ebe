/*
 * Callback interface that hands back a CostBaseResult when a request completes or when it fails.
 */
package com.lorvelix.callback;

import com.lorvelix.network.http.data.CostBaseResult;

public interface RequestCallback {
	public void onRequestDone(CostBaseResult costBaseResult);
    public void onRequestError(CostBaseResult costBaseResult);
}
