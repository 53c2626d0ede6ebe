/*
 * The list is created empty with each object, so a fresh instance can be appended to at once.
 */
package com.lorvelix.network.http.data.result;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Pending company invitations, kept locally.
 */
public class InviteCompanyList implements Serializable {
    public ArrayList<InviteCompany> inviteCompanyArrayList = new ArrayList<>();
}
