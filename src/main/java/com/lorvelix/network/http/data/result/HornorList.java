/*
 * Response whose honor_list array maps to Hornor entries, with the field name serving as the JSON
 * key.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;

public class HornorList extends BaseResult implements Serializable {
    public ArrayList<Hornor> honor_list;
}
