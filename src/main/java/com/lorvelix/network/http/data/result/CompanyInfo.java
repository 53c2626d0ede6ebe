/*
 * Company id, name and registered-user count, as carried by CompanyList and CompanyResult.
 */
package com.lorvelix.network.http.data.result;

import java.io.Serializable;

/**
 * A company.
 */
public class CompanyInfo implements Serializable {
    public int company_id;
    public String company_name;
    public int register_user_num;
}
