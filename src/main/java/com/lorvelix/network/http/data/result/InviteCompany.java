package com.lorvelix.network.http.data.result;

import java.io.Serializable;

/**
 * A pending invitation to a company, kept locally.
 */
public class InviteCompany implements Serializable {
    public int companyId;
    public String companyName;
}
